/*
 * Ties the search results grid to the application's search manager. The result list is a child
 * fragment kept under a tag, and the criteria form lives in the activity's right drawer with this
 * fragment as its listener, so a search click starts a new search. Results arrive as a
 * BusEventUsersSearchType event, which stops the progress indicator and hands the found users to
 * the list. When the list reaches its end, the next page is loaded, or the payment banner is shown
 * if the manager reports a payment action.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.fragment.child.SearchParamsExtendedFragment;
import com.galbeto.sdk.ui.fragment.child.SearchParamsFragment;
import com.galbeto.sdk.ui.fragment.child.SearchResultGridFragment;

import java.util.List;

/**
 * Home screen: the users the search found, with the search criteria in the right drawer. Results
 * come from the application's search manager.
 */
public class SearchFragmentMain extends BaseContentFragment implements ListCallback<User>, SearchFragmentActions {

    private static final String LIST_FRAGMENT_TAG = "search_list_fragment";

    protected RefreshableUserSearchFragment listFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.fragment_root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
        initListFragment();
        // The list is set up first, so listFragment is non-null when setProgressVisibility runs
        // below.
        initSearchParamsFragment();
        getFragmentMediator().showBottomMenuNavigation();
        // A search is requested only when no results are held, so returning to the screen reuses
        // the earlier results instead of searching again.
        if (getApplication().getSearchManager().getFoundUsers().isEmpty()) {
            setProgressVisibility(true);
            getApplication().getSearchManager().requestNewSearch(getApplication().getPreferenceManager().getSearchPreferences());
        }
    }

    protected RefreshableUserSearchFragment createListFragment() {
        return new SearchResultGridFragment();
    }

    /**
     * The SDK's search offers the location and advanced panes; an app may give its own form.
     */
    protected SearchParamsFragment createSearchParamsFragment() {
        return new SearchParamsExtendedFragment();
    }

    private void initListFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
        // After re-creation the child manager may already hold the list under its tag, and reusing
        // it avoids a second list fragment.
        if (fragment instanceof RefreshableUserSearchFragment) {
            listFragment = (RefreshableUserSearchFragment) fragment;
        } else {
            listFragment = createListFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_root, (Fragment) listFragment, LIST_FRAGMENT_TAG).commit();
        }
    }

    private void initSearchParamsFragment() {
        FragmentManager activityFragmentManager = getActivity().getSupportFragmentManager();
        SearchParamsFragment criteriasFragment = createSearchParamsFragment();
        Fragment existing = activityFragmentManager.findFragmentByTag(SearchParamsFragment.SEARCH_CRITERIAS_FRAGMENT_TAG);
        // A criteria fragment of another class (e.g. left by the near-me screen) is replaced.
        if (existing != null && existing.getClass().equals(criteriasFragment.getClass())) {
            criteriasFragment = (SearchParamsFragment) existing;
        } else {
            activityFragmentManager.beginTransaction().replace(R.id.right_drawer_container, criteriasFragment,
                    SearchParamsFragment.SEARCH_CRITERIAS_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        // The listener is set on whichever instance is kept, so clicks reach this fragment either
        // way.
        criteriasFragment.setSearchActionsListener(this);
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_home);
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
        // Returns early unless the manager reports both a sent request and a further page.
        if (!getApplication().getSearchManager().isNewRequestSent()) {
            return;
        }
        if (!getApplication().getSearchManager().canLoadNextPage()) {
            return;
        }
        String searchPaymentAction = getApplication().getSearchManager().getSearchPaymentAction();
        // A payment action means the next page is behind payment: the banner is offered instead.
        if (!TextUtils.isEmpty(searchPaymentAction)) {
            // The next page is marked unavailable before the payment event is tracked and the
            // banner is shown.
            getApplication().getSearchManager().setLoadNextPageAvailable(false);
            getApplication().getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.PAYMENT,
                    TrackingGTMManager.Action.OPEN, TrackingGTMManager.Label.PAYMENT_FROM_SEARCH);
            getApplication().getDialogHelper().showSearchPaymentBanner(searchPaymentAction);
        } else {
            setProgressVisibility(true);
            getApplication().getSearchManager().loadNextPage();
        }
    }

    @Override
    public void onSearchClick(SearchData searchData) {
        setProgressVisibility(true);
        // Jumping to the top first means the new results start from their first row.
        listFragment.fastScrollToTop();
        getApplication().getSearchManager().requestNewSearch(searchData);
        // drawerLayout may be null, so drawers are closed only when there is one.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        getApplication().getFragmentMediator().hideKeyboard();
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        // Clearing drops any items added by the base class, so only the search menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item toggles the right drawer, whichever item was picked.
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
        // The fragment is registered only while started, so results that arrive while it is
        // stopped do not reach it through the bus.
        getApplication().getEventBus().register(this, BusEventUsersSearchType.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this, BusEventUsersSearchType.class);
    }

    public void onEvent(BusEventUsersSearchType event) {
        setProgressVisibility(false);
        if (listFragment != null) {
            // The whole found-users list is passed each time, so pages loaded later are included.
            listFragment.setData(getApplication().getSearchManager().getFoundUsers());
        }
    }

    private void setProgressVisibility(boolean visible) {
        if (visible) {
            // false is passed on to the activity as its setActivityEnabled argument.
            showActionBarProgress(false);
        } else {
            hideActionBarProgress();
        }
        // The list is told only once it is added, since the child commit made at start is not
        // applied at once.
        if (listFragment != null && ((Fragment) listFragment).isAdded()) {
            listFragment.setLoadingState(visible);
        }
    }
}
