/*
 * Sticky-header search list adapter that animates a row or header only when its position is past
 * the last one recorded for that kind of item.
 */
package com.pelvelin.ui.adapter;

import android.content.Context;

import com.galbeto.sdk.model.User;

import java.util.List;

public class StickySearchListAdapter extends com.galbeto.sdk.ui.adapter.StickySearchListAdapter {
    public StickySearchListAdapter(Context context, List<User> items) {
        super(context, items);
    }

    /**
     * The comparison is strict: position 5 animates only when lastAnimatedItemPosition is 4 or
     * lower.
     */
    @Override
    protected boolean needToAnimateItem(int currentItemPosition) {
        return currentItemPosition > lastAnimatedItemPosition;
    }

    @Override
    protected boolean needToAnimateHeaderItem(int currentItemPosition) {
        return currentItemPosition > lastHeaderAnimatedItemPosition;
    }
}
