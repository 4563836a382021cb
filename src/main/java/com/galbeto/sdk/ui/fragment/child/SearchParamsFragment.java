/*
 * Shows the search form (gender, age range, a location field with server suggestions, and the
 * online/new/all checkboxes) and turns it into a SearchData for a listener. onAttach caches the
 * managers. onActivityCreated reads the criteria from saved state or preferences and binds the
 * widgets, but only once a user is logged in; otherwise a login bus event does it later. Typing in
 * the location field sends geo-suggest requests, and the results come back through onServerAction
 * only while the fragment is resumed. The search button gathers the widget values into the shared
 * searchData, passes it on through fragmentActions, and then stores it in preferences.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.SearchManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.fragment.SearchFragmentActions;
import com.galbeto.sdk.ui.widget.AgeRangeSeekBar;
import com.galbeto.sdk.ui.widget.GenderSelector;
import com.galbeto.sdk.ui.widget.SafeModeLayout;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.data.SafeModeSettings;

public class SearchParamsFragment extends Fragment implements SearchFragmentActions {

    public static final String SEARCH_CRITERIAS_FRAGMENT_TAG = "search_criterias_fragment";
    protected final String TAG = "SearchFragment";
    /**
     * Produces text such as "25 - 40" for startAge 25 and endAge 40.
     */
    private final String FORMAT_AGE_RANGE = "%d - %d";
    private static final String EXTRA_SEARCH_PARAMS = "extra_search_params";
    /**
     * Receives search clicks; filled in onAttach from getSearchFragmentActions, which returns this
     * unless a subclass overrides it.
     */
    private SearchFragmentActions fragmentActions;
    /**
     * After calcCurrentAgeRange or updateCurrentRange has run, startAge is never greater than
     * endAge.
     */
    protected int startAge, endAge;
    protected DatingApplication application;
    protected AgeRangeSeekBar<Integer> ageSeekBar;
    private ArrayAdapter<String> otherLocationAdapter;
    protected AutoCompleteTextView otherLocationInput;
    protected Button searchButton;
    protected TextView ageRangeView;
    protected GenderSelector genderSelector;
    protected CompoundButton isOnlineCheckBox, isOnlyNewCheckBox, checkboxAll;
    /**
     * The single mutable criteria object: getSearchData writes into it, and the same instance goes
     * to the listener, to preferences and to the saved-state bundle.
     */
    protected SearchData searchData;
    protected View containerView;
    protected SearchManager searchManager;
    private NetworkManager networkManager;
    protected PreferenceManager preferenceManager;
    private TrackingManager trackingManager;
    private UserManager userManager;
    /**
     * External receiver of searches; while it is null, onSearchClick drops the request.
     */
    protected SearchFragmentActions searchActionsListener;

    /**
     * Closes the soft keyboard whenever the location field loses focus, including when
     * clearFocuses takes focus away.
     */
    protected View.OnFocusChangeListener onEditTextFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasfocus) {
            if (!hasfocus) {
                hideKeyboard();
            }
        }
    };

    protected TextView.OnEditorActionListener locationEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A null event is treated as handled, and so is a key-down; a key-up returns false and
            // triggers nothing.
            final boolean handled = event == null || event.getAction() == KeyEvent.ACTION_DOWN;
            if (handled) {
                boolean goButton = actionId == EditorInfo.IME_ACTION_GO;
                // A null event counts as an IME action, so any editor action without a key event
                // starts the search, as does Enter on key-down or the GO action.
                boolean imeAction = event == null || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (goButton || imeAction) {
                    hideKeyboard();
                    // Goes through searchButtonClickListener, so a search started from the
                    // keyboard also saves preferences.
                    searchButton.performClick();
                }
            }
            return handled;
        }
    };

    public static SearchParamsFragment newInstance() {
        return new SearchParamsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentActions = getSearchFragmentActions();
        application = (DatingApplication) getActivity().getApplication();
        preferenceManager = application.getPreferenceManager();
        networkManager = application.getNetworkManager();
        searchManager = application.getSearchManager();
        trackingManager = application.getTrackingManager();
        userManager = application.getUserManager();
    }

    protected SearchFragmentActions getSearchFragmentActions() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_criterias, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterServerActions in onPause, so geo-suggest responses reach
        // onServerAction only while the fragment is resumed.
        networkManager.registerServerAction(this, GeoSuggestAction.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a logged-in user the form is not built here; onEvent(BusEventLogin) builds it
        // after login.
        if (userManager.getCurrentUser() != null) {
            initSearchParams(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    protected void initSearchParams() {
        initSearchParams(null);
    }

    /**
     * Source order for the criteria: the saved bundle first, then any searchData already held,
     * then stored preferences.
     */
    protected void initSearchParams(Bundle savedInstanceState) {
        Debug.logD(TAG, "Reading search params");
        if (savedInstanceState != null) {
            searchData = savedInstanceState.getParcelable(EXTRA_SEARCH_PARAMS);
        }

        if (searchData == null) {
            searchData = preferenceManager.getSearchPreferences();
        }

        User currentUser = userManager.getCurrentUser();
        // Without a stored gender, the form starts with the current user's target gender.
        if (searchData.getGender() == null) {
            searchData.setGender(currentUser.getVCard().getTargetGender());
        }
        if (userManager.getCurrentUser() != null) {
            initUI();
        }
    }

    /**
     * Runs on login, and only between onStart and onStop, while the bus registration lasts; it
     * re-reads the criteria and binds the widgets again.
     */
    public void onEvent(BusEventLogin event) {
        initSearchParams();
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventLogin.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
    }

    /**
     * Sorts the two thumbs into ascending order. For example, min 40 and max 25 give startAge 25
     * and endAge 40; equal values take the else branch and give the same pair.
     */
    protected void calcCurrentAgeRange() {
        int minValue = ageSeekBar.getSelectedMinValue();
        int maxValue = ageSeekBar.getSelectedMaxValue();

        if (minValue < maxValue) {
            startAge = minValue;
            endAge = maxValue;
        } else {
            startAge = maxValue;
            endAge = minValue;
        }
    }

    /**
     * The bar spans 18 to 79 and labels every tenth year from 18 to 78. initAgeValues has to run
     * before the selected values are set, because it fills startAge and endAge.
     */
    protected void initAgeRangeSelector() {
        ageSeekBar = (AgeRangeSeekBar<Integer>) getView().findViewById(R.id.search_menu_age);
        ageSeekBar.init(18, 79);
        ageSeekBar.setScaleNumbersToShow(new Integer[]{18, 28, 38, 48, 58, 68, 78});
        ageSeekBar.setOnRangeSeekBarChangeListener(new AgeRangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(AgeRangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                calcCurrentAgeRange();
                refreshAgeRangeText();
            }
        });
        initAgeValues();
        ageSeekBar.setSelectedMinValue(startAge);
        ageSeekBar.setSelectedMaxValue(endAge);
    }

    protected void initAgeValues() {
        // Both ages at 0 count as unset and take the manager's default range; if only one of them
        // is 0, the stored pair is used as it is.
        if (searchData.getStartAge() == 0 && searchData.getEndAge() == 0) {
            startAge = searchManager.getMinAgeInRange();
            endAge = searchManager.getMaxAgeInRange();
        } else {
            startAge = searchData.getStartAge();
            endAge = searchData.getEndAge();
        }
    }

    protected void initOtherLocationView() {
        // Starts each binding with an empty suggestion list, which processAddressChange fills once
        // responses arrive.
        otherLocationAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.list_item_text, new ArrayList<String>());
        otherLocationInput = (AutoCompleteTextView) getView().findViewById(R.id.search_location_other_input);
        otherLocationInput.setAdapter(otherLocationAdapter);
        otherLocationInput.setOnItemClickListener(otherLocationItemClickListener);
        otherLocationInput.addTextChangedListener(otherLocationTextWatcher);
        otherLocationInput.setOnEditorActionListener(locationEditorActionListener);
        otherLocationInput.setOnFocusChangeListener(onEditTextFocusChangeListener);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the location field's window token, so initOtherLocationView must have run first.
        imm.hideSoftInputFromWindow(otherLocationInput.getWindowToken(), 0);
    }

    protected void initUI() {
        // ageRangeView is looked up before initAgeRangeSelector so refreshAgeRangeText has a view
        // to write to; searchData must already be set, which initSearchParams ensures.
        genderSelector = (GenderSelector) getView().findViewById(R.id.search_gender);
        genderSelector.setGender(searchData.getGender());
        ageRangeView = (TextView) getView().findViewById(R.id.search_criterias_age_range);
        initAgeRangeSelector();
        refreshAgeRangeText();
        initOtherLocationView();
        initOnlineStatusSelector();
        searchButton = (Button) getView().findViewById(R.id.search_user_button);
        searchButton.setOnClickListener(searchButtonClickListener);
        getView().requestFocus();
        containerView = getView().findViewById(R.id.search_chriterias_container);
        // A touch anywhere in the container clears the location focus, and the focus listener then
        // hides the keyboard.
        containerView.setOnTouchListener(focusInterceptorListener);

        initSafeModeLayout();
    }

    protected void initOnlineStatusSelector() {
        isOnlineCheckBox = (CompoundButton) getView().findViewById(R.id.search_user_is_online);
        isOnlineCheckBox.setChecked(searchData.isOnline());
        isOnlyNewCheckBox = (CompoundButton) getView().findViewById(R.id.search_user_is_new);
        isOnlyNewCheckBox.setChecked(searchData.isOnlyNew());
        // When neither online nor new is set, search-all is forced on in searchData before the
        // third checkbox reads it, so that checkbox shows checked.
        if (!searchData.isOnline() && !searchData.isOnlyNew()) searchData.setSearchAll(true);
        checkboxAll = (CompoundButton) getView().findViewById(R.id.search_all);
        checkboxAll.setChecked(searchData.isSearchAll());
    }

    private void initSafeModeLayout() {
        SafeModeLayout safeModeLayout = (SafeModeLayout) getView().findViewById(R.id.safe_mode_layout);
        // The layout may lack the safe-mode view. When the settings are null nothing changes; when
        // they are unavailable the view and its title are hidden.
        if (safeModeLayout != null) {
            User currentUser = userManager.getCurrentUser();
            SafeModeSettings safeModeSettings = currentUser.getVCard().getSafeModeSettings();
            if (safeModeSettings != null) {
                if (!safeModeSettings.isAvailable()) {
                    safeModeLayout.setVisibility(View.GONE);
                    getView().findViewById(R.id.safe_mode_title).setVisibility(View.GONE);
                } else {
                    safeModeLayout.setSafeMode(safeModeSettings.getMode());
                }
            }
        }
    }

    private View.OnTouchListener focusInterceptorListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            clearFocuses();
            // Returning false leaves the touch unconsumed, so views inside the container still
            // receive it.
            return false;
        }
    };

    protected void clearFocuses() {
        if (otherLocationInput != null && otherLocationInput.hasFocus())
            otherLocationInput.clearFocus();
    }

    protected void refreshAgeRangeText() {
        ageRangeView.setText(String.format(FORMAT_AGE_RANGE, startAge, endAge));
    }

    /**
     * Uses the same ordering as calcCurrentAgeRange; getSearchData calls it so the stored range
     * matches the bar.
     */
    protected void updateCurrentRange() {
        int minValue = ageSeekBar.getSelectedMinValue();
        int maxValue = ageSeekBar.getSelectedMaxValue();

        if (minValue < maxValue) {
            startAge = minValue;
            endAge = maxValue;
        } else {
            startAge = maxValue;
            endAge = minValue;
        }
    }

    protected final TextWatcher otherLocationTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sends one server request for each qualifying edit; the answer arrives through
            // onServerAction.
            if (isNeedLocationRequest(s, start, before, count))
                requestLookupAddress(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field leaves the previous location in searchData, until getSearchData
            // overwrites it with the raw text.
            if (!TextUtils.isEmpty(s))
                searchData.setLocation(s.toString());
        }
    };

    protected boolean isNeedLocationRequest(CharSequence s, int start, int before, int count) {
        int requestThreshold = 3;
        // Typing one character into "Ber" gives before 0 and count 1 with length 3, so a request
        // is sent. Replacing two characters with two others leaves before equal to count, so
        // nothing is sent.
        return before != count && s.length() >= requestThreshold;
    }

    protected void requestLookupAddress(String location) {
        networkManager.requestLookupAddress(location);
    }

    @Override
    public void onPause() {
        super.onPause();
        networkManager.unregisterServerActions(this);
    }

    public void onServerAction(GeoSuggestAction geoSuggestAction) {
        // Failed actions are ignored, so processAddressChange receives only successful responses.
        if (geoSuggestAction.isSuccess()) {
            processAddressChange(geoSuggestAction.getResponse().getData().getLocations(), geoSuggestAction.getException());
        }
    }

    private void processAddressChange(List<String> locations, Throwable exception) {
        Debug.logD(TAG, "New addresses = " + locations);

        if (exception != null || locations == null) {
            Debug.logE(TAG, "showSearchLocationsDialog: items=" + locations, exception);
            return;
        }

        List<String> searchLocations = locations;
        if (searchLocations == null)
            return;

        // Sorts the response's own list in place, alphabetically.
        Collections.sort(searchLocations);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // When there is no adapter yet, one is created over the sorted list; otherwise the
            // existing adapter is cleared and refilled. addAll exists only from Honeycomb, so
            // older releases add items one at a time.
            if (otherLocationAdapter == null) {
                otherLocationAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.list_item_text, searchLocations);
                otherLocationInput.setAdapter(otherLocationAdapter);
            } else {
                otherLocationAdapter.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    otherLocationAdapter.addAll(searchLocations);
                } else {
                    for (String searchLocation : searchLocations) {
                        otherLocationAdapter.add(searchLocation);
                    }
                }
                otherLocationInput.setAdapter(otherLocationAdapter);
                otherLocationAdapter.notifyDataSetChanged();
            }
            // Filters with the current text so the dropdown shows the new matches at once.
            otherLocationAdapter.getFilter().filter(otherLocationInput.getText());
        } else {
            Debug.logW(TAG, "getActivity() return null");
        }
    }

    private AdapterView.OnItemClickListener otherLocationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adView, View v, int i, long l) {
            // Both setText calls reach the text watcher, and choosing a suggestion of three or
            // more characters sends a new request.
            otherLocationInput.setText("");
            String selectedValue = otherLocationAdapter.getItem(i);
            otherLocationInput.setText(selectedValue);
            hideKeyboard();
        }

    };

    protected View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener receives the refreshed searchData before the same object is written to
            // preferences.
            fragmentActions.onSearchClick(getSearchData());
            preferenceManager.setSearchPreferences(searchData);
        }
    };

    @Override
    public void onSearchClick(SearchData searchData) {
        if (searchActionsListener != null) {
            searchActionsListener.onSearchClick(searchData);
        }
    }

    /**
     * Reads every bound widget, so initUI must have run first. The age range is re-sorted from the
     * bar, not taken from the cached fields.
     */
    protected SearchData getSearchData() {
        searchData.setGender(genderSelector.getGender());
        updateCurrentRange();
        searchData.setStartAge(startAge);
        searchData.setEndAge(endAge);
        searchData.setOnline(isOnlineCheckBox.isChecked());
        searchData.setLocation(otherLocationInput.getText().toString());
        searchData.setOnlyNew(isOnlyNewCheckBox.isChecked());
        searchData.setSearchAll(checkboxAll.isChecked());
        return searchData;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // initSearchParams reads this entry first when the fragment is recreated.
        outState.putParcelable(EXTRA_SEARCH_PARAMS, searchData);
        super.onSaveInstanceState(outState);
    }

    public void setSearchActionsListener(SearchFragmentActions listener){
        searchActionsListener = listener;
    }
}
