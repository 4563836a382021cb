/*
 * Subclasses the base bannered headers list adapter so it accepts this package's
 * HeadersSearchListAdapter, and passes the users, the wrapped adapter and the banner placement
 * straight to the parent.
 */
package com.pelvelin.ui.adapter;

import android.content.Context;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;

import java.util.List;

public class BanneredSimpleHeadersListAdapter extends com.galbeto.sdk.ui.adapter.BanneredSimpleHeadersListAdapter {
    public BanneredSimpleHeadersListAdapter(Context context, List<User> users, HeadersSearchListAdapter adapter, RemarketingManager.RemarketingPlacement placement) {
        super(context, users, adapter, placement);
    }
}
