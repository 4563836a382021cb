/*
 * Shows a single centred TextView with the empty-history message as the whole view; it makes no
 * requests, keeps no state, and its onBackPressed always leaves Back to the host.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;

/**
 * The member's payments. Billing is not rebuilt in this build and no payment is ever made, so the
 * history is empty.
 */
public class BillingHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView emptyText = new TextView(getActivity());
        emptyText.setGravity(Gravity.CENTER);
        // Opaque, and it takes its own taps: the settings list stays under this screen in the same frame.
        emptyText.setBackgroundResource(R.color.background_material_light);
        emptyText.setClickable(true);
        emptyText.setText(R.string.billing_history_empty);
        return emptyText;
    }

    /**
     * @return true when the screen consumed the back press; it has no inner steps, so never
     */
    public boolean onBackPressed() {
        return false;
    }
}
