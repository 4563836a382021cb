/*
 * Base of list screens. onAttach caches the application, the activity cast to BaseActivity and the
 * user manager. onActivityCreated runs initListView, which builds the items before the adapter so
 * the adapter can use them, adds the footer, sets the adapter and attaches the click listener.
 * refresh only redraws the rows from the existing items.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.ui.activity.BaseActivity;

import java.util.List;

/**
 * A list screen: initListView() builds the items and the adapter and sets them on the list when
 * the activity is created.
 */
public abstract class AbstractListFragment<T> extends ListFragment {

    protected DatingApplication application;
    protected BaseActivity activity;
    protected UserManager userManager;
    protected List<T> items;
    protected BaseAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
        application = (DatingApplication) activity.getApplication();
        userManager = application.getUserManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
    }

    protected abstract List<T> createItems();

    protected abstract BaseAdapter createAdapter();

    protected abstract AdapterView.OnItemClickListener createOnListItemClickListener();

    protected void initListView() {
        items = createItems();
        adapter = createAdapter();
        View footerView = getFooterView();
        // The footer is added only if the list has none yet, so running initListView again does
        // not stack footers. Adding it before the adapter is set also suits older platform
        // versions.
        if (footerView != null && getListView().getFooterViewsCount() == 0) {
            // false makes the footer row not selectable.
            getListView().addFooterView(footerView, null, false);
        }
        setListViewAdapter();
        getListView().setOnItemClickListener(createOnListItemClickListener());
    }

    protected void setListViewAdapter() {
        setListAdapter(adapter);
    }

    /**
     * View for the list's footer; none by default.
     */
    protected View getFooterView() {
        return null;
    }

    /**
     * Does nothing before initListView has created the adapter; the items are not rebuilt.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Subclasses that register for the login get their list redrawn with the new member's data.
     */
    public void onEvent(BusEventLogin event) {
        refresh();
    }
}
