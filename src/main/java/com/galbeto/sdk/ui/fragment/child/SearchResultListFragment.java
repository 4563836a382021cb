/*
 * Supplies a sticky-header list and its adapters to BaseSearchResultListFragment, which owns
 * items, the user click listener and the end-of-list listener. initListView builds the user
 * adapter first and then wraps it in a bannered adapter for the search placement. The wrapper is
 * what the list shows and what getShownAdapter returns.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.content.Context;
import android.widget.ListAdapter;

import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.BanneredStickyUserListAdapter;
import com.galbeto.sdk.ui.adapter.StickySearchListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Search results as a list with sticky headers. The parent fragment is the ListCallback that
 * opens a user and loads the next page when the end of the list is reached.
 */
public class SearchResultListFragment extends BaseSearchResultListFragment<StickyListHeadersListView, StickySearchListAdapter> {

    @Override
    protected StickyListHeadersListView createListView(Context context) {
        return new StickyListHeadersListView(context);
    }

    @Override
    protected void initListView() {
        StickyListHeadersAdapter listAdapter = createAdapter();
        // Must follow createAdapter, because createBanneredAdapter wraps the adapter field that
        // call sets.
        StickyListHeadersAdapter banneredAdapter = createBanneredAdapter();
        // The plain adapter is used only if an override of createBanneredAdapter returns null.
        listView.setAdapter(banneredAdapter != null ? banneredAdapter : listAdapter);
        listView.setOnScrollListener(createEndOfListListener());
    }

    protected StickyListHeadersAdapter createAdapter() {
        adapter = new StickySearchListAdapter(getActivity(), items);
        // The list shows the banner wrapper, but clicks on users are handled through this inner
        // adapter's listener.
        adapter.setUserClickListener(userClickListener);
        return adapter;
    }

    protected BanneredStickyUserListAdapter createBanneredAdapter() {
        return new BanneredStickyUserListAdapter(getActivity(), adapter, RemarketingManager.RemarketingPlacement.SEARCH);
    }

    @Override
    protected ListAdapter getShownAdapter() {
        // Returns the adapter the list actually shows, which is the banner wrapper, not the
        // adapter field.
        return listView.getAdapter();
    }

    @Override
    protected void smoothScrollListTo(int position) {
        listView.smoothScrollToPosition(position);
    }

    @Override
    protected void setListSelection(int position) {
        listView.setSelection(position);
    }
}
