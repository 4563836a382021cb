/*
 * Shows the search results in a GridView built in code, wrapped with a progress bar by
 * BaseSearchResultListFragment.withProgress. Items come from the parent at onActivityCreated. Taps
 * and reaching the end are forwarded to the parent ListCallback. The parent drives the progress
 * bar through setLoadingState and the scrolling through the two scroll methods.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;
import com.galbeto.sdk.ui.fragment.BaseUserGridFragment;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;

/**
 * The users the search found near the member. No map SDK is served, so they are shown in a plain
 * grid: nothing is fetched for the map, the parent (a ListCallback) opens a tapped user and is
 * told when the end of the grid is reached, while another page may be loaded.
 */
public class GeoSearchMapFragment extends BaseUserGridFragment implements RefreshableUserSearchFragment {

    public static String TAG = GeoSearchMapFragment.class.getSimpleName();

    private ListCallback<User> listCallback;
    private GridView grid;
    private ProgressBar progressBar;

    public static GeoSearchMapFragment newInstance() {
        return new GeoSearchMapFragment();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent must be a ListCallback<User>. Any other parent type fails here with a
        // ClassCastException.
        listCallback = (ListCallback<User>) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new GridView(getActivity());
        progressBar = new ProgressBar(getActivity());
        // The grid and bar are kept in fields because getGridView and setLoadingState reach them
        // later.
        return BaseSearchResultListFragment.withProgress(grid, progressBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first items are whatever the parent holds at this moment. Later pages reach the grid
        // through the parent.
        setData(listCallback.onListInitialization());
    }

    @Override
    protected UsersGridAdapter getAdapter() {
        return new UsersGridAdapter(getActivity(), items, columnCount);
    }

    @Override
    protected void initGridView() {
        super.initGridView();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last item is visible. With 20 items, a first visible index of 14
                // and 6 visible rows, 14 + 6 = 20 reaches the end. totalItemCount > 0 keeps an
                // empty grid from asking. canLoadNextPage stops the calls once no page is left.
                // onScroll repeats while the end stays visible, so the parent may be told more
                // than once.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && application.getSearchManager().canLoadNextPage()) {
                    listCallback.onListEnded();
                }
            }
        });
    }

    @Override
    protected GridView getGridView() {
        return grid;
    }

    @Override
    protected void onUserClick(User user) {
        listCallback.onListItemClicked(user);
    }

    @Override
    public void smoothScrollToTop() {
        // Both scroll methods do nothing while the grid is not yet set up.
        if (gridView != null) {
            gridView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void fastScrollToTop() {
        if (gridView != null) {
            // setSelection jumps without animation, unlike smoothScrollToPosition above.
            gridView.setSelection(0);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // Before onCreateView there is no bar, and the requested state is dropped.
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
