/*
 * Passes CHILD_TAG to SingleChildContentFragment and supplies a new ActivitiesListFragment as its
 * child, titled with the side navigation's activities string.
 */
package com.galbeto.sdk.ui.fragment;

import android.support.v4.app.Fragment;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.child.ActivitiesListFragment;

/**
 * Activities screen (left menu ACTIVITIES): the member's winks, visitors, mails and photo requests.
 */
public class ActivitiesFragment extends SingleChildContentFragment {

    private static final String CHILD_TAG = "ActivitiesFragment_child";

    public ActivitiesFragment() {
        super(CHILD_TAG);
    }

    @Override
    protected Fragment createChildFragment() {
        // Returns a fresh instance on every call.
        return new ActivitiesListFragment();
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_activities);
    }
}
