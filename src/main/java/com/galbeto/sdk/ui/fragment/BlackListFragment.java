/*
 * Shows a grid of blocked users that stays in step with the user manager's blocked list.
 * onActivityCreated shows the current list, then registers an observer that replaces the grid data
 * with the full list on each change; onDestroy removes it. The adapter, grid view and empty view
 * are supplied to the base grid fragment.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.List;

public class BlackListFragment extends BaseUserGridFragment{

    private AdvancedObserver<List<User>> blockedListObserver = new AdvancedObserver<List<User>>(){
        @Override
        public void update(AdvancedObservable<List<User>> observable,
                           List<User> allData,
                           List<User> addedData,
                           List<User> removedData) {
            // Uses allData and ignores the added and removed deltas, so the whole grid is replaced
            // on every change.
            setData(allData);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_black_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is filled before the observer is registered, so it has content before the first
        // change arrives.
        setData(application.getUserManager().getBlockedList());
        application.getUserManager().addBlockedUsersObserver(blockedListObserver);
        application.getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.SETTINGS_MY_BLACKLIST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the user manager from calling into a destroyed fragment.
        application.getUserManager().deleteBlockedUsersObserver(blockedListObserver);
    }

    @Override
    protected UsersGridAdapter getAdapter() {
        return new UsersGridAdapter(getActivity(), items, columnCount);
    }

    @Override
    protected GridView getGridView() {
        return (GridView)getView().findViewById(R.id.favorites_grid);
    }

    @Override
    protected void initNoMatchesView() {
        noMatchesView = getView().findViewById(R.id.empty_text);
    }
}
