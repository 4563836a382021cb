/*
 * Two checkboxes built in code mirror the online and only-new flags of the base class's
 * searchData. The done button calls the base class's onEditFinish. saveSearchData copies the box
 * states back into searchData.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;

/**
 * Edits the advanced criteria: only members online now, only new members.
 */
public class SearchParamsAdvancedFragment extends BaseAdvancedSearchParamFragment {

    private CheckBox onlineCheckBox;
    private CheckBox onlyNewCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        onlineCheckBox = new CheckBox(getActivity());
        onlineCheckBox.setText(R.string.search_param_online);
        onlyNewCheckBox = new CheckBox(getActivity());
        onlyNewCheckBox.setText(R.string.search_param_only_new);
        // When searchData is absent at view creation, both boxes start unchecked.
        if (searchData != null) {
            onlineCheckBox.setChecked(searchData.isOnline());
            onlyNewCheckBox.setChecked(searchData.isOnlyNew());
        }
        Button done = new Button(getActivity());
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditFinish();
            }
        });
        root.addView(onlineCheckBox);
        root.addView(onlyNewCheckBox);
        root.addView(done);
        return root;
    }

    @Override
    protected void saveSearchData() {
        // Reads the checkboxes, so it needs the view to exist, and writes straight into
        // searchData.
        searchData.setOnline(onlineCheckBox.isChecked());
        searchData.setOnlyNew(onlyNewCheckBox.isChecked());
    }
}
