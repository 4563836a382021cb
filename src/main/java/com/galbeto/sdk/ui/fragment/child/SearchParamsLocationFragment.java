/*
 * A single-line EditText is the whole view. Its text starts from searchData's location, and
 * saveSearchData writes it back trimmed.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galbeto.sdk.R;

/**
 * Edits the location searched in; the edit ends with the keyboard's done action.
 */
public class SearchParamsLocationFragment extends BaseAdvancedSearchParamFragment {

    private EditText locationInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        locationInput = new EditText(getActivity());
        locationInput.setHint(R.string.search_param_location_hint);
        locationInput.setSingleLine(true);
        locationInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (searchData != null) {
            locationInput.setText(searchData.getLocation());
        }
        locationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action ends the edit, not only done. Returning true marks the action
                // as handled.
                onEditFinish();
                return true;
            }
        });
        return locationInput;
    }

    @Override
    protected void saveSearchData() {
        // Trimmed, so "  Paris " is saved as "Paris" and a blank field is saved as an empty
        // string.
        searchData.setLocation(locationInput.getText().toString().trim());
    }
}
