package com.galbeto.sdk.ui.fragment.child;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.ListCallback;
import com.galbeto.sdk.ui.adapter.BanneredStickyUserListAdapter;
import com.galbeto.sdk.ui.adapter.StickySearchListAdapter;
import com.galbeto.sdk.ui.fragment.RefreshableUserSearchFragment;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Search results as a list with sticky headers. The parent fragment is the ListCallback that
 * opens a user and loads the next page when the end of the list is reached.
 */
public class SearchResultListFragment extends Fragment implements RefreshableUserSearchFragment {

    protected DatingApplication application;
    protected List<User> items = new ArrayList<User>();
    protected StickySearchListAdapter adapter;
    protected UserClickListener userClickListener;
    protected StickyListHeadersListView listView;

    private ListCallback<User> listCallback;
    private ProgressBar progressBar;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) activity.getApplication();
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
        FrameLayout root = new FrameLayout(getActivity());
        listView = new StickyListHeadersListView(getActivity());
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(getActivity());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items.clear();
        items.addAll(listCallback.onListInitialization());
        initListView();
    }

    protected void initListView() {
        StickyListHeadersAdapter listAdapter = createAdapter();
        StickyListHeadersAdapter banneredAdapter = createBanneredAdapter();
        listView.setAdapter(banneredAdapter != null ? banneredAdapter : listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    listCallback.onListEnded();
                }
            }
        });
    }

    protected StickyListHeadersAdapter createAdapter() {
        adapter = new StickySearchListAdapter(getActivity(), items);
        adapter.setUserClickListener(userClickListener);
        return adapter;
    }

    protected BanneredStickyUserListAdapter createBanneredAdapter() {
        return new BanneredStickyUserListAdapter(getActivity(), adapter, RemarketingManager.RemarketingPlacement.SEARCH);
    }

    @Override
    public void setData(List<User> data) {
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
        ListAdapter shown = listView.getAdapter();
        if (shown instanceof BaseAdapter) {
            ((BaseAdapter) shown).notifyDataSetChanged();
        }
        Object listAdapter = adapter;
        if (listAdapter != shown && listAdapter instanceof BaseAdapter) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public void smoothScrollToTop() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void fastScrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoading && items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
