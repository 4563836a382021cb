/*
 * Hosts a single feed list child under a fixed tag and titles the screen with the pin board
 * string.
 */
package com.galbeto.sdk.ui.fragment;

import android.support.v4.app.Fragment;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.child.FeedListFragment;


/**
 * Pin board screen (left menu PINBOARD): the feed of recent activity towards the member, newest first.
 */
public class PinBoardFragment extends SingleChildContentFragment {

    private static final String CHILD_TAG = "PinBoardFragment_child";

    public PinBoardFragment() {
        // Passes the tag under which the child fragment is kept.
        super(CHILD_TAG);
    }

    @Override
    protected Fragment createChildFragment() {
        return new FeedListFragment();
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_pinboard);
    }
}
