/*
 * Drives a grid of users backed by the shared items list. Subclasses supply the GridView and the
 * adapter, and after the activity is created the base wires them together, sets the bottom padding
 * from the mediator's menu height and shows or hides the no-matches view. New data goes through
 * setData, which copies into items and then refreshes both the adapter and the empty view. Taps on
 * a user go to the mediator's profile screen.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of users. The base calls initUI() once the view exists: the grid first, then its
 * padding, then the no-matches view.
 */
public abstract class BaseUserGridFragment extends Fragment {

    private static final int DEFAULT_COLUMN_COUNT = 3;

    protected DatingApplication application;
    /**
     * The click handler indexes into this list, and setData refills it in place rather than
     * replacing it, so references to it taken earlier stay valid.
     */
    protected ArrayList<User> items = new ArrayList<User>();
    protected int columnCount = DEFAULT_COLUMN_COUNT;
    protected GridView gridView;
    protected View noMatchesView;
    protected UsersGridAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (DatingApplication) activity.getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    protected abstract UsersGridAdapter getAdapter();

    protected abstract GridView getGridView();

    protected void initNoMatchesView() {
    }

    protected void initUI() {
        initGridView();
        // The padding step needs gridView, so initGridView must run first; initNoMatchesView runs
        // before refreshViewsVisibility so the view it sets is shown or hidden straight away.
        refreshGridViewPadding();
        initNoMatchesView();
        refreshViewsVisibility();
    }

    protected void initGridView() {
        gridView = getGridView();
        // columnCount is read only here, so changing it later does not change the grid unless this
        // method runs again.
        gridView.setNumColumns(columnCount);
        adapter = getAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the users belong to a footer, if the adapter has one.
                if (position < items.size()) {
                    onUserClick(items.get(position));
                }
            }
        });
    }

    protected void refreshGridViewPadding() {
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),
                gridView.getPaddingRight(), getBottomPadding());
    }

    /**
     * Keeps the last row clear of the bottom menu.
     */
    protected int getBottomPadding() {
        return application.getFragmentMediator().getBottomMenuHeight();
    }

    public void setData(List<User> data) {
        // Passing items itself skips the clear; otherwise the source would be emptied before
        // addAll copied it, and the grid would end up empty.
        if (data != items) {
            items.clear();
            items.addAll(data);
        }
        refresh();
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshViewsVisibility();
    }

    protected void refreshViewsVisibility() {
        setNoMatchesViewVisible(items.isEmpty());
    }

    protected void setNoMatchesViewVisible(boolean visible) {
        if (noMatchesView != null) {
            noMatchesView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void onUserClick(User user) {
        application.getFragmentMediator().showUserProfile(user);
    }
}
