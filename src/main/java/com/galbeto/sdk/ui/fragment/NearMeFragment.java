/*
 * Shows users found by a geographic search on a map child fragment, with a search-parameters child
 * fragment in the right drawer. When the activity is created, both children are attached first and
 * then state is restored, because the restore path can push users to the map straight away. Search
 * results arrive as a search-type event on the event bus, which this fragment listens for only
 * between onStart and onStop; the handler clears progress and sends the found users to the map.
 * When the list reaches its end, the next page is loaded, unless the search manager reports a
 * payment action, in which case a payment banner is shown instead.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.fragment.child.GeoSearchMapFragment;
import com.galbeto.sdk.ui.fragment.child.SearchParamsFragment;

import java.util.List;

public class NearMeFragment extends BaseContentFragment implements ListCallback<User>, SearchFragmentActions {

    public static String TAG = NearMeFragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in tryRestoreState; the params key
     * only marks that the drawer was open, and its boolean value is never read.
     */
    private final String EXTRA_SEARCH_DATA = "search_data";
    private final String EXTRA_PARAMS_OPENED = "params_opened";

    private GeoSearchMapFragment mapFragment;
    /**
     * Last criteria submitted from the drawer; it stays null until onSearchClick or a restore, and
     * only a non-null value is saved.
     */
    private SearchData searchData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);

        // initMapFragment must run before tryRestoreState, which can call updateMapUsers and so
        // needs mapFragment set.
        injectViewById(R.layout.fragment_near_me);
        initMapFragment();
        initSearchParamsFragment();
        tryRestoreState(savedInstanceState);
        showBottomMenu();
    }

    private void showBottomMenu() {
        getFragmentMediator().showBottomMenuNavigation();
    }

    private void initSearchParamsFragment() {
        // An existing fragment found by tag is reused and a new one is added only when none
        // exists; the listener is set in both branches, so a reused fragment also reports its
        // searches back here.
        SearchParamsFragment criteriasFragment = (SearchParamsFragment) fragmentManager
                .findFragmentByTag("search_criterias_fragment");
        if (criteriasFragment == null) {
            criteriasFragment = new SearchParamsFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.right_drawer_container, criteriasFragment, "search_criterias_fragment").commit();
        }

        criteriasFragment.setSearchActionsListener(this);
    }

    private void initMapFragment() {
        mapFragment = (GeoSearchMapFragment) fragmentManager.findFragmentByTag(GeoSearchMapFragment.TAG);
        // A reused map fragment still goes through replace, so it is always attached to
        // map_container under its tag.
        if (mapFragment == null) {
            mapFragment = GeoSearchMapFragment.newInstance();
        }
        fragmentManager.beginTransaction().replace(R.id.map_container, mapFragment, GeoSearchMapFragment.TAG).commit();
    }

    private void tryRestoreState(Bundle savedInstanceState) {
        // With saved state, the stored criteria are written back into preferences and the drawer
        // is reopened if it was open when saved. Without saved state, a new search is started from
        // the stored preferences when no results are cached; otherwise the cached results are
        // shown, e.g. returning with 20 found users sends those 20 to the map without a request.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_SEARCH_DATA)) {
                searchData = savedInstanceState.getParcelable(EXTRA_SEARCH_DATA);
                preferenceManager.setSearchPreferences(searchData);
            }

            if (savedInstanceState.containsKey(EXTRA_PARAMS_OPENED)) {
                openRightMenu();
            }
        } else {
            if (getApplication().getSearchManager().getFoundUsers().isEmpty()) {
                // This local variable shadows the field, so on this path the field stays null and
                // nothing is saved until the user searches.
                SearchData searchData = getApplication().getPreferenceManager().getSearchPreferences();
                showActionBarProgress(true);
                getApplication().getSearchManager().requestNewSearch(searchData);
            } else {
                updateMapUsers();
            }
        }
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_near_me);
    }

    @Override
    public List<User> onListInitialization() {
        return getApplication().getSearchManager().getFoundUsers();
    }

    @Override
    public void onListItemClicked(User item) {
        getFragmentMediator().showUserProfile(item);
    }

    @Override
    public void onListEnded() {
        // The next page is requested only while the search manager reports that a new request has
        // been sent.
        if (getApplication().getSearchManager().isNewRequestSent()) {
            loadNextPage();
        }
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        // Clearing after super leaves only the menu_search items.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item toggles the right drawer, whichever item was tapped.
        if (isRightMenuOpened()) {
            closeRightMenu();
        } else {
            openRightMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean hasRightDrawerMenu() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are missed; cached results are picked up
        // again through tryRestoreState when the fragment is created again.
        getApplication().getEventBus().register(this,
                BusEventUsersSearchType.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    public void onEvent(BusEventUsersSearchType event) {
        // Ends the progress started by onSearchClick or loadNextPage before showing the new
        // results.
        setProgressVisibility(false);
        updateMapUsers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // State is saved only while this fragment is the activity's current content; otherwise
        // nothing is stored and a recreated fragment takes the fresh-start path.
        if (this.equals(mainActivity.getCurrentContentFragment())) {
            if (searchData != null) {
                outState.putParcelable(EXTRA_SEARCH_DATA, searchData);
            }
            if (isRightMenuOpened()) {
                outState.putBoolean(EXTRA_PARAMS_OPENED, true);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchClick(SearchData searchData) {
        // Kept in the field so that the criteria survive a configuration change through
        // onSaveInstanceState.
        this.searchData = searchData;
        setProgressVisibility(true);
        getApplication().getSearchManager().requestNewSearch(searchData);
        drawerLayout.closeDrawers();
        getApplication().getFragmentMediator().hideKeyboard();
    }

    private void updateMapUsers() {
        mapFragment.setData(getApplication().getSearchManager().getFoundUsers());
    }

    private void setProgressVisibility(boolean visible) {
        if (visible) {
            showActionBarProgress(true);
        } else {
            hideActionBarProgress();
        }
        mapFragment.setLoadingState(visible);
    }

    private void loadNextPage() {
        // Progress is shown only when another page exists, but tryLoadNextPage still runs either
        // way.
        boolean canLoadNextPage = getApplication().getSearchManager().canLoadNextPage();
        setProgressVisibility(canLoadNextPage);
        tryLoadNextPage();

    }

    private void tryLoadNextPage() {
        String searchPaymentAction = getApplication().getSearchManager().getSearchPaymentAction();
        // A non-empty payment action replaces page loading with a banner; an empty or null action
        // loads the next page.
        if (!TextUtils.isEmpty(searchPaymentAction)) {
            beforePaymentPageShow();
            getApplication().getDialogHelper().showSearchPaymentBanner(searchPaymentAction);
            hideActionBarProgress();
        } else {
            getApplication().getSearchManager().loadNextPage();
        }
    }

    private void beforePaymentPageShow() {
        setProgressVisibility(false);
        // Marks further next-page loading as unavailable before the banner is shown, and records a
        // payment-open event labelled as coming from this screen.
        getApplication().getSearchManager().setLoadNextPageAvailable(false);
        getApplication().getGoogleAnalyticsManager().trackEvent(
                TrackingGTMManager.Category.PAYMENT, TrackingGTMManager.Action.OPEN,
                TrackingGTMManager.Label.FROM_NEAR_ME);
    }
}
