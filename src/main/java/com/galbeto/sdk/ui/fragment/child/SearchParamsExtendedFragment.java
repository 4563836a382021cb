/*
 * Extends the search-parameters screen with a location row and an advanced row, each opening a
 * child fragment in a frame that slides in from the right. A child fragment is looked up by tag or
 * created; a newly created one is given the shared searchData and a finish listener. On finish the
 * frame slides out, searchData is saved to preferences, and the location label is refreshed.
 * getSearchData copies the gender, age range and three checkbox states into searchData.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.ui.widget.util.ViewTranslateFactory;
import com.galbeto.sdk.ui.widget.util.ViewTranslateHelper;

import tn.phoenix.api.actions.GeoSuggestAction;

public class SearchParamsExtendedFragment extends SearchParamsFragment {

    private final String SEARCH_LOCATION_CRITERIA_FRAGMENT_TAG = "search_location_criteria_fragment_tag";
    private final String SEARCH_ADVANCED_CRITERIA_FRAGMENT_TAG = "search_advanced_criteria_fragment_tag";

    private TextView locationTextView;
    private ViewTranslateHelper translator;
    private FragmentManager fragmentManager;
    private BaseAdvancedSearchParamFragment currentAdvancedFragment;

    private BaseAdvancedSearchParamFragment.OnSearchCriteriaEditFinish editFinishListener = new BaseAdvancedSearchParamFragment
            .OnSearchCriteriaEditFinish() {

        @Override
        public void onEditFinish() {
            // The frame is hidden only if it is showing. The data is saved and the label refreshed
            // in either case.
            if (translator.isViewVisible()) {
                translator.hideView();
            }
            application.getPreferenceManager().setSearchPreferences(searchData);
            initOtherLocationView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replace transactions for the child frame go through this child fragment manager.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_criterias_extended, container, false);
    }

    @Override
    protected void initUI() {
        super.initUI();
        View searchParamLocation = getView().findViewById(R.id.search_params_location);
        View searchParamAdvanced = getView().findViewById(R.id.search_params_advanced);
        searchParamLocation.setOnClickListener(new SearchParamClickListener(SEARCH_LOCATION_CRITERIA_FRAGMENT_TAG));
        searchParamAdvanced.setOnClickListener(new SearchParamClickListener(SEARCH_ADVANCED_CRITERIA_FRAGMENT_TAG));
        initViewTranslationHelper();
    }

    private void initViewTranslationHelper() {
        View childFrame = getView().findViewById(
                R.id.search_params_child_frame);
        translator = ViewTranslateFactory.createViewTranslateHelper(
                ViewTranslateFactory.Direction.RIGHT, childFrame,
                true);
    }

    @Override
    protected SearchData getSearchData() {
        searchData.setGender(genderSelector.getGender());
        // Runs before startAge and endAge are copied into searchData.
        updateCurrentRange();
        searchData.setStartAge(startAge);
        searchData.setEndAge(endAge);
        searchData.setOnline(isOnlineChecked());
        searchData.setOnlyNew(isOnlyNewChecked());
        searchData.setSearchAll(isSearchAllChecked());
        return searchData;
    }

    protected boolean isOnlineChecked() {
        return isOnlineCheckBox.isChecked();
    }

    protected boolean isOnlyNewChecked() {
        return isOnlyNewCheckBox.isChecked();
    }

    protected boolean isSearchAllChecked() {
        return checkboxAll.isChecked();
    }

    private void showAdvancedFragment(BaseAdvancedSearchParamFragment fragmentToShow, String tag) {
        // Showing the fragment that is already current skips the replace transaction, but the
        // container is shown either way.
        if (fragmentToShow.equals(currentAdvancedFragment) == false) {
            fragmentManager.beginTransaction()
                    .replace(R.id.search_params_child_frame, fragmentToShow, tag)
                    .commit();
            currentAdvancedFragment = fragmentToShow;
        }
        showAdvancedParamsContainer();
    }

    private BaseAdvancedSearchParamFragment findFragment(String fragmentToShowTag) {
        BaseAdvancedSearchParamFragment result = (BaseAdvancedSearchParamFragment) getFragmentManager()
                .findFragmentByTag(fragmentToShowTag);

        // A fragment found by tag is returned as it is. Only newly created ones get searchData and
        // the finish listener set in createFragment.
        if (result == null) {
            result = createFragment(fragmentToShowTag);
        }

        return result;
    }

    private BaseAdvancedSearchParamFragment createFragment(String fragmentToShowTag) {
        BaseAdvancedSearchParamFragment result;
        if (SEARCH_ADVANCED_CRITERIA_FRAGMENT_TAG.equals(fragmentToShowTag)) {
            result = createAdvancedSearchParamsFragment();
        } else if (SEARCH_LOCATION_CRITERIA_FRAGMENT_TAG.equals(fragmentToShowTag)) {
            result = new SearchParamsLocationFragment();
        } else {
            // Any tag other than the two constants fails with a RuntimeException.
            throw new RuntimeException("Cant create fragment. Unknown tag: " + fragmentToShowTag);
        }
        result.setSearchData(searchData);
        result.setOnEditFinish(editFinishListener);
        return result;
    }


    /**
     * Subclasses can override this to supply a different advanced-criteria fragment.
     */
    protected SearchParamsAdvancedFragment createAdvancedSearchParamsFragment() {
        return new SearchParamsAdvancedFragment();
    }

    @Override
    protected void initOtherLocationView() {
        // A null searchData or an empty location leaves the label as it was.
        if (searchData != null && TextUtils.isEmpty(searchData.getLocation()) == false) {
            if (locationTextView == null) {
                locationTextView = (TextView) getView().findViewById(R.id.location);
            }
            locationTextView.setText(searchData.getLocation());
        }
    }

    @Override
    public void onServerAction(final GeoSuggestAction action) {

    }

    public void showAdvancedParamsContainer() {
        // Builds the translator on demand if initUI has not created it yet.
        if (translator == null)
            initViewTranslationHelper();
        translator.showView();
    }

    public boolean onBackPressed() {
        boolean result = false;
        // Returns true, consuming the back press, only while the child frame is visible. In that
        // case it asks the current child fragment to finish its edit.
        if (translator != null && translator.isViewVisible()) {
            currentAdvancedFragment.onEditFinish();
            initOtherLocationView();
            result = true;
        }
        return result;
    }

    /**
     * Each row gets its own listener bound to one fragment tag. A click looks up or creates that
     * fragment and shows it.
     */
    private class SearchParamClickListener implements View.OnClickListener {

        private String fragmentToShowTag;

        public SearchParamClickListener(String fragmentToShowTag) {
            this.fragmentToShowTag = fragmentToShowTag;
        }

        @Override
        public void onClick(View view) {
            BaseAdvancedSearchParamFragment fragmentToShow = findFragment(fragmentToShowTag);
            showAdvancedFragment(fragmentToShow, fragmentToShowTag);
        }
    }
}
