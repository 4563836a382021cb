/*
 * Narrows the base bannered sticky list adapter so it wraps this package's
 * StickySearchListAdapter, and forwards the context, adapter and placement unchanged.
 */
package com.pelvelin.ui.adapter;

import android.content.Context;

import com.galbeto.sdk.remarketing.RemarketingManager;

public class BanneredStickyUserListAdapter extends com.galbeto.sdk.ui.adapter.BanneredStickyUserListAdapter {
    public BanneredStickyUserListAdapter(Context context, StickySearchListAdapter wrappedAdapter, RemarketingManager.RemarketingPlacement placement) {
        super(context, wrappedAdapter, placement);
    }
}
