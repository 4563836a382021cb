/*
 * Does the same job as the sticky version, but with a plain ListView and HeadersSearchListAdapter.
 * initListView builds the user adapter over the base class's items and wraps it with banners for
 * the search placement. It then installs the base class's end-of-list scroll listener.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.BanneredSimpleHeadersListAdapter;
import com.galbeto.sdk.ui.adapter.HeadersSearchListAdapter;

import java.util.List;

/**
 * Search results as a plain list with simple headers, for devices without sticky headers.
 */
public class SearchResultListFragmentAPI8 extends BaseSearchResultListFragment<ListView, HeadersSearchListAdapter> {

    @Override
    protected ListView createListView(Context context) {
        return new ListView(context);
    }

    @Override
    protected void initListView() {
        // getAdapter also stores the new adapter in the field, so each call replaces it. It runs
        // once here.
        HeadersSearchListAdapter listAdapter = getAdapter();
        // The wrapper gets both the items and the user adapter, and both refer to the same list.
        BanneredSimpleHeadersListAdapter banneredAdapter = createBanneredAdapter(getActivity(), items, listAdapter,
                RemarketingManager.RemarketingPlacement.SEARCH);
        // The plain adapter is used only if an override of createBanneredAdapter returns null.
        listView.setAdapter(banneredAdapter != null ? banneredAdapter : listAdapter);
        listView.setOnScrollListener(createEndOfListListener());
    }

    protected HeadersSearchListAdapter getAdapter() {
        adapter = new HeadersSearchListAdapter(getActivity(), items);
        adapter.setUserClickListener(userClickListener);
        return adapter;
    }

    protected BanneredSimpleHeadersListAdapter createBanneredAdapter(Context context, List<User> items,
            HeadersSearchListAdapter userListAdapter, RemarketingManager.RemarketingPlacement placement) {
        return new BanneredSimpleHeadersListAdapter(context, items, userListAdapter, placement);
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
        // setSelection jumps without animation, unlike smoothScrollToPosition above.
        listView.setSelection(position);
    }
}
