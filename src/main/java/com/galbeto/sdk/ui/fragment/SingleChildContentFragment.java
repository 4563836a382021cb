/*
 * Gives a content screen a bare FrameLayout root and, once the activity exists, fills it with one
 * child fragment built by the subclass, then asks the mediator to show the bottom navigation. The
 * tag passed to the constructor lets a recreated screen find the child it already has.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbeto.sdk.R;

/**
 * A content screen that only hosts one child fragment, added once under the subclass's tag, and
 * shows the bottom navigation menu.
 */
public abstract class SingleChildContentFragment extends BaseContentFragment {

    private final String childTag;

    protected SingleChildContentFragment(String childTag) {
        this.childTag = childTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.fragment_root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when the manager already holds a fragment under this tag, as after recreation,
        // so the child is never added twice.
        if (fragmentManager.findFragmentByTag(childTag) == null) {
            fragmentManager.beginTransaction().replace(R.id.fragment_root, createChildFragment(), childTag).commit();
        }
        getFragmentMediator().showBottomMenuNavigation();
    }

    protected abstract Fragment createChildFragment();
}
