/*
 * Fills in default search criteria when none exist yet, and detaches the text watcher from the
 * other-location input.
 */
package com.pelvelin.ui.fragment.child;

import android.os.Bundle;

import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SearchData;

public class SearchParamsFragment extends com.galbeto.sdk.ui.fragment.child.SearchParamsFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSearchParams();
    }

    @Override
    protected void initSearchParams(Bundle savedInstanceState) {
        // The defaults apply only while searchData is still null: female, ages 18 to 35, and
        // search all set to true.
        if (searchData == null) {
            searchData = new SearchData();
            searchData.setGender(Gender.FEMALE);
            searchData.setStartAge(18);
            searchData.setEndAge(35);
            searchData.setSearchAll(true);
        }
        initUI();
    }

    @Override
    protected void initOtherLocationView() {
        super.initOtherLocationView();
        // Removing the watcher after the parent call means edits to this input do not reach
        // otherLocationTextWatcher.
        otherLocationInput.removeTextChangedListener(otherLocationTextWatcher);
    }

}
