package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.child.FeedListFragment;


/**
 * Pin board screen (left menu PINBOARD): the feed of recent activity towards the member, newest first.
 */
public class PinBoardFragment extends BaseContentFragment {

    private static final String CHILD_TAG = "PinBoardFragment_child";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.fragment_root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fragmentManager.findFragmentByTag(CHILD_TAG) == null) {
            fragmentManager.beginTransaction().replace(R.id.fragment_root, createChildFragment(), CHILD_TAG).commit();
        }
        getFragmentMediator().showBottomMenuNavigation();
    }

    protected Fragment createChildFragment() {
        return new FeedListFragment();
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.side_navigation_pinboard);
    }
}
