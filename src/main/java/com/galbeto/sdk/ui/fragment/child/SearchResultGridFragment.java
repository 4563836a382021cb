/*
 * Shows user search results in a grid with a quick-return header, a loading state and a no-matches
 * view, and asks the parent fragment for the next page when the last row comes into view. Items
 * are saved to the state bundle, restored after onActivityCreated, and cleared on a logout event
 * received between onStart and onStop. The loading and no-matches views are coordinated so that,
 * while loading is shown, the no-matches view stays hidden.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.manager.SearchManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.adapter.SearchResultsGridAdapter;
import com.galbeto.sdk.ui.fragment.BaseUserGridFragment;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;
import com.galbeto.sdk.ui.widget.LoadingView;
import com.galbeto.sdk.ui.widget.quickreturn.QuickReturnGridView;
import com.galbeto.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultGridFragment extends BaseUserGridFragment implements AbsListView.OnScrollListener,
        RefreshableUserSearchFragment {

    private static final String EXTRAS_ITEMS = "items";

    private SearchManager searchManager;
    private ListCallback<User> listCallback;

    protected QuickReturnGridView qrGrid;
    protected LoadingView loadingView;
    private View quickReturnView;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is cast to ListCallback, so it must implement it or this cast fails.
        listCallback = getListCallback();
        searchManager = application.getSearchManager();
    }

    protected ListCallback<User> getListCallback() {
        return (ListCallback<User>) getParentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventLogout.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getEventBus().unregister(this);
    }

    public void onEvent(BusEventLogout action) {
        clearData();
    }

    private void clearData() {
        // Empties the list and redraws the grid; refresh does nothing if the fragment is no longer
        // added.
        items.clear();
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_grid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base setup, so saved items are applied once the views are bound.
        restoreState(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        application.getResourceManager().clearDisplayedImagesList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(EXTRAS_ITEMS, items);
        super.onSaveInstanceState(outState);
    }

    protected void restoreState(Bundle savedState) {
        // Without a saved list the grid keeps its current items.
        if (savedState != null && savedState.containsKey(EXTRAS_ITEMS)) {
            ArrayList<User> savedItems = savedState.getParcelableArrayList(EXTRAS_ITEMS);
            setData(savedItems);
        }
    }

    @Override
    protected void onUserClick(User user) {
        super.onUserClick(user);
        application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.SEARCH_GRID,
                TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.USER);
    }

    @Override
    protected GridView getGridView() {
        return (GridView) getView().findViewById(R.id.search_results_grid);
    }

    @Override
    protected void refreshGridViewPadding() {
        super.refreshGridViewPadding();
        int padding = getResources().getDimensionPixelSize(R.dimen.Grid_PhotoSection_Padding);
        // The top padding adds the header height so the first row is not hidden under it: padding
        // 8 and header 48 give a top padding of 56.
        gridView.setPadding(padding, getQuickReturnHeight() + padding, padding, getBottomPadding());
    }

    @Override
    protected void initUI() {
        super.initUI();
        loadingView = (LoadingView) getView().findViewById(R.id.loading_view);
        // The loading indicator appears only when there are no items yet.
        setLoadingViewVisible(items.isEmpty());
    }

    @Override
    protected void initGridView() {
        super.initGridView();

        quickReturnView = getActivity().findViewById(R.id.indicator);
        qrGrid = (QuickReturnGridView) gridView;
        qrGrid.setQuickReturnView(quickReturnView);
        qrGrid.setOnScrollListener(this);
        qrGrid.setBackgroundColor(getResources().getColor(R.color.Search_Background_Color));
    }

    protected int getRowHeight() {
        // For example, with a 1080-pixel screen, 3 columns and a 48-pixel header: 1080 / 3 + 48 =
        // 408.
        return Utils.getScreenWidth(getActivity()) / columnCount + getQuickReturnHeight();
    }

    protected int getQuickReturnHeight() {
        // Measures the header at the full screen width with an unspecified height, so its natural
        // height is known even before layout.
        quickReturnView.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return quickReturnView.getMeasuredHeight();
    }

    @Override
    protected SearchResultsGridAdapter getAdapter() {
        return new SearchResultsGridAdapter(getActivity(), items, columnCount);
    }

    /** START. Work with fragment data **/

    @Override
    public void setData(List<User> users) {
        super.setData(users);
        // An empty list requests the no-matches view, but setNoMatchesViewVisible keeps it hidden
        // while loading is shown.
        setNoMatchesViewVisible(users.isEmpty());
        if (isAdded() && qrGrid != null)
            qrGrid.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        if (!isAdded())
            return;
        super.refresh();
        if (qrGrid != null)
            qrGrid.notifyDataSetChanged();
    }

    @Override
    protected void refreshViewsVisibility() {
        if (items != null)
            super.refreshViewsVisibility();
    }

    private void setLoadingViewVisible(boolean visible) {
        // Loading shows only when it is requested and the list is empty; showing it also hides
        // no-matches.
        if (loadingView != null)
            loadingView.setLoadingState(items.isEmpty() && visible);
        if (visible)
            setNoMatchesViewVisible(false);
    }

    @Override
    protected void setNoMatchesViewVisible(boolean visible) {
        // Loading takes priority over no-matches, and showing no-matches ends the loading state.
        if (loadingView != null && loadingView.isLoadingState())
            visible = false;
        super.setNoMatchesViewVisible(visible);
        if (visible && loadingView != null)
            loadingView.setLoadingState(false);
    }

    /** END. Work with fragment data **/

    /** START. Scroll and load next page logic **/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean isFurtherSearchEnabled = searchManager.canLoadNextPage() && !isFooterBannerAvailable();
        // The end counts as reached when the remaining items fit in view: total 30, first 24,
        // visible 6 gives 6 <= 6. This is checked on every scroll callback, so onListEnded can
        // fire several times while the end stays visible.
        boolean isEndItemsReached = (totalItemCount - firstVisibleItem > visibleItemCount) ? false : true;
        if (isFurtherSearchEnabled && isEndItemsReached)
            listCallback.onListEnded();
    }

    private boolean isFooterBannerAvailable() {
        return ((SearchResultsGridAdapter) adapter).isFooterBannerAvailable();
    }

    /** END. Scroll and load next page logic **/

    /** START. RefreshableUserSearchFragment interface implementation **/

    @Override
    public void setLoadingState(boolean isLoading) {
        // While loading, the wait text is set; once loading ends and items exist, no-matches is
        // hidden.
        if (isLoading) {
            if (loadingView != null)
                loadingView.setText(R.string.loading_wait);
        } else {
            if (items != null && items.size() > 0)
                setNoMatchesViewVisible(false);
        }
        setLoadingViewVisible(isLoading);
    }

    @Override
    public void fastScrollToTop() {
        // Jumps to the top without animation, and does nothing when the grid is unbound or has no
        // items.
        if (qrGrid != null && !adapter.isEmpty())
            qrGrid.setSelection(0);
    }

    @Override
    public void smoothScrollToTop() {
        // Same guard as fastScrollToTop, but scrolls to the top with animation.
        if (qrGrid != null && !adapter.isEmpty())
            qrGrid.smoothScrollToPosition(0);
    }

    /** END. RefreshableUserSearchFragment interface implementation **/
}
