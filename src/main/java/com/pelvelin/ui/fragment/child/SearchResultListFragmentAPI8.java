/*
 * Search results list for older platform versions: it creates a headers search adapter of users
 * and wraps it in the simple-headers bannered adapter.
 */
package com.pelvelin.ui.fragment.child;

import android.content.Context;

import com.pelvelin.ui.adapter.BanneredSimpleHeadersListAdapter;
import com.pelvelin.ui.adapter.HeadersSearchListAdapter;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.util.Debug;

import java.util.List;

public class SearchResultListFragmentAPI8 extends com.galbeto.sdk.ui.fragment.child.SearchResultListFragmentAPI8 {

    /**
     * The given adapter has to be this package's HeadersSearchListAdapter, as getAdapter creates,
     * or the cast throws ClassCastException.
     */
    protected BanneredSimpleHeadersListAdapter createBanneredAdapter(Context context, List<User> items, com.galbeto.sdk.ui.adapter.HeadersSearchListAdapter userListAdapter, RemarketingManager.RemarketingPlacement placement) {
        return new BanneredSimpleHeadersListAdapter(context, items, (HeadersSearchListAdapter) userListAdapter, placement);
    }

    @Override
    protected com.galbeto.sdk.ui.adapter.HeadersSearchListAdapter getAdapter() {
        Debug.logD("SearchResultListFragment", "Items=" + items);
        // The new adapter is also stored in the inherited adapter field, and it gets the
        // fragment's userClickListener before it is returned.
        adapter = new HeadersSearchListAdapter(getActivity(), items);
        adapter.setUserClickListener(userClickListener);

        return adapter;
    }
}
