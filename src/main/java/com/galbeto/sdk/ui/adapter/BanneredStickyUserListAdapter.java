/*
 * Sticky-header form of the bannered list: it passes the sticky adapter's own users and rows to
 * the parent, and maps positions again for headers. The banner row has no user, so it takes the
 * header of the user just above it.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.remarketing.RemarketingManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Wraps the sticky search list and puts a remarketing banner row after the first BANNER_AFTER
 * users, once the banner of the placement has arrived. The banner row belongs to the header of
 * the user above it.
 */
public class BanneredStickyUserListAdapter extends BanneredSimpleHeadersListAdapter implements StickyListHeadersAdapter {

    private final StickySearchListAdapter stickyAdapter;

    public BanneredStickyUserListAdapter(Context context, StickySearchListAdapter wrappedAdapter, RemarketingManager.RemarketingPlacement placement) {
        super(context, wrappedAdapter.users, wrappedAdapter, placement);
        this.stickyAdapter = wrappedAdapter;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Example: with the banner at 3, position 3 asks for wrapped header 2 and position 5 for
        // wrapped header 4. The same header id keeps the banner under that user's sticky header.
        int wrappedPosition = position == getBannerPosition() ? position - 1 : toWrappedPosition(position);
        return stickyAdapter.getHeaderView(wrappedPosition, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        int wrappedPosition = position == getBannerPosition() ? position - 1 : toWrappedPosition(position);
        return stickyAdapter.getHeaderId(wrappedPosition);
    }
}
