/*
 * Keeps the users shown in items, builds the subclass's list view inside a FrameLayout with a
 * centred progress bar, and works with its parent fragment, which must implement
 * ListCallback<User>. onAttach wires the callback and the click listener, onActivityCreated asks
 * the parent for the initial users and lets the subclass set up the list, and the
 * RefreshableUserSearchFragment methods then push data, scrolling and loading state in from
 * outside. Calls that arrive before the view exists are ignored.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.adapter.HeadersSearchListAdapter;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results as a list of users with headers, over a progress bar shown while the first page
 * loads. The parent fragment is the ListCallback that opens a user and loads the next page when
 * the end of the list is reached. Subclasses bring the list widget (L) and its adapter (A).
 */
public abstract class BaseSearchResultListFragment<L extends View, A extends HeadersSearchListAdapter> extends Fragment
        implements RefreshableUserSearchFragment {

    protected DatingApplication application;
    /**
     * Filled in place and never replaced, so any reference a subclass hands to its adapter stays
     * current.
     */
    protected List<User> items = new ArrayList<User>();
    protected A adapter;
    protected UserClickListener userClickListener;
    protected L listView;

    private ListCallback<User> listCallback;
    private ProgressBar progressBar;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) activity.getApplication();
        // The parent must implement ListCallback; otherwise this cast throws ClassCastException
        // when the fragment attaches.
        listCallback = (ListCallback<User>) getParentFragment();
        userClickListener = new UserClickListener() {
            @Override
            public void onUserClick(User user) {
                listCallback.onListItemClicked(user);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = createListView(getActivity());
        progressBar = new ProgressBar(getActivity());
        return withProgress(listView, progressBar);
    }

    /**
     * A root holding the results view, with the progress bar hidden in its centre.
     */
    static FrameLayout withProgress(View results, ProgressBar progressBar) {
        FrameLayout root = new FrameLayout(results.getContext());
        root.addView(results, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden; for this fragment's bar only setLoadingState changes it afterwards.
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so a recreated view does not stack the parent's list on top of the old
        // items.
        items.clear();
        items.addAll(listCallback.onListInitialization());
        initListView();
    }

    /**
     * Sets the list's adapter and, with createEndOfListListener, its scroll listener.
     */
    protected abstract void initListView();

    /**
     * @return a scroll listener that tells the parent when the last item is shown
     */
    protected AbsListView.OnScrollListener createEndOfListListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last item is visible, not once: first
                // 15 plus 5 visible reaches a total of 20. An empty list never fires, and the
                // parent may hear onListEnded many times for one end.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    listCallback.onListEnded();
                }
            }
        };
    }

    protected abstract L createListView(Context context);

    /**
     * @return the adapter the list shows
     */
    protected abstract ListAdapter getShownAdapter();

    protected abstract void smoothScrollListTo(int position);

    protected abstract void setListSelection(int position);

    @Override
    public void setData(List<User> data) {
        // When the caller passes items itself, clearing would empty the source before the copy, so
        // the copy is skipped and only the refresh runs.
        if (data != items) {
            items.clear();
            items.addAll(data);
        }
        refresh();
    }

    @Override
    public void refresh() {
        if (listView == null) {
            return;
        }
        // The list may show a different adapter than adapter; both are notified, and only once
        // when they are the same object.
        ListAdapter shown = getShownAdapter();
        if (shown instanceof BaseAdapter) {
            ((BaseAdapter) shown).notifyDataSetChanged();
        }
        if (adapter != null && adapter != shown) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void smoothScrollToTop() {
        if (listView != null) {
            smoothScrollListTo(0);
        }
    }

    @Override
    public void fastScrollToTop() {
        if (listView != null) {
            setListSelection(0);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        if (progressBar != null) {
            // Shows only while loading with no items yet, so later pages load behind the visible
            // list.
            progressBar.setVisibility(isLoading && items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
