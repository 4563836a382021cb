/*
 * Builds a scroll view holding one padded TextView with the terms text, all in code with no layout
 * file.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbeto.sdk.R;

/**
 * Shows the terms and conditions text, scrollable.
 */
public class TermsAndConditionsFragment extends Fragment {

    public TermsAndConditionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        // Opaque: the screen it is shown over stays under it in the same frame.
        scrollView.setBackgroundResource(R.color.background_material_light);
        TextView text = new TextView(getActivity());
        // 16 dp turned into pixels: on a screen with density 2.0 this gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.terms_and_conditions_text);
        scrollView.addView(text);
        return scrollView;
    }
}
