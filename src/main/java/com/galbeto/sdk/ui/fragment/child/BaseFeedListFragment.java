package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.animation.UnreadItemsAnimationWrapper;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Common logic for activities feed
 *
 */
public abstract class BaseFeedListFragment extends AbstractListFragment<SDKFeedActivity> {

    protected LoadingView loadingView;

    private SDKFeedActivity lastShownActivity;

    protected List<SDKFeedActivity> unreadActivities = new ArrayList<SDKFeedActivity>();

    protected TextView emptyView;

    protected UnreadItemsAnimationWrapper unreadMessagesHandler;

    private View.OnClickListener notificationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            getListView().smoothScrollToPosition(0);
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int first = getListView().getFirstVisiblePosition();
            if (adapter != null && !items.isEmpty()) {
                SDKFeedActivity item = items.get(first);
                // if item is in unreadMessages
                if (unreadActivities.contains(item)) {
                    // remove from unreadMessages
                    unreadActivities.remove(item);
                    updateNewActivitiesNotification();
                }
            }

        }
    };

    protected void initUI() {
        TextView unreadMessagesView = (TextView) getView().findViewById(R.id.new_activities_notification);
        unreadMessagesHandler = new UnreadItemsAnimationWrapper(unreadMessagesView, notificationClickListener);
        unreadMessagesHandler.setPluralsResId(R.plurals.unread_events_count);

        loadingView = (LoadingView) getView().findViewById(R.id.loading_view);
        loadingView.setLoadingState(items.isEmpty());

        emptyView = (TextView) getView().findViewById(R.id.no_matches_view);

        getListView().setOnScrollListener(onScrollListener);
    }

    protected abstract void subscribeServerAction();

    protected abstract void refreshFeed();

    @Override
    protected AdapterView.OnItemClickListener createOnListItemClickListener() {
        return null;
    }

    protected void setLoadingComplete() {
        if (getView() != null) {
            getView().post(new Runnable() {

                @Override
                public void run() {
                    loadingView.setLoadingState(false);
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected void initListView() {
        super.initListView();

        initUI();

        if (application.getNetworkManager().isLoggedIn()) {
            if (items == null || items.isEmpty()) {
                refreshFeed();
            }
        } else {
            application.getEventBus().unregister(this, BusEventLogin.class);
            application.getEventBus().register(this, BusEventLogin.class);
        }

        // restore a scroll position
        int lastShowActivityIndex = items.indexOf(lastShownActivity);
        if (lastShowActivityIndex != -1) {
            getListView().setSelection(lastShowActivityIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsfeed_list, container, false);
    }

    public void onEvent(BusEventLogin action) {
        application.getEventBus().unregister(this, BusEventLogin.class);

        initListView();
    }

    public void onEvent(BusEventFeedItemClicked action) {
        lastShownActivity = action.getActivity();
    }

    protected void updateNewActivitiesNotification() {
        unreadMessagesHandler.updateMessagesCount(unreadActivities.size());
    }

    private void retainListPosition(SDKFeedActivity prevFirstVisibleItem) {
        if (items.size() > 0) {
            int newIndex = items.indexOf(prevFirstVisibleItem);
            if (newIndex > 0) {
                View firstChild = getListView().getChildAt(0);
                final int top = firstChild != null ? firstChild.getTop() : 0;
                getListView().setSelectionFromTop(newIndex, top);
            }
        }
    }

    protected void processReceivedItems(List<SDKFeedActivity> incomingActivities) {
        //Remove items which are already in the list
        incomingActivities.removeAll(items);
        if (incomingActivities.size() > 0) {
            int prevFirstItemIndex = getListView().getFirstVisiblePosition();
            SDKFeedActivity prevFirstVisibleActivity = null;
            //Do additional actions only when items is not empty
            if (items.size() > 0) {
                prevFirstVisibleActivity = items.get(prevFirstItemIndex);
                unreadActivities.addAll(incomingActivities);
                updateNewActivitiesNotification();
            }

            addData(incomingActivities);

            if (prevFirstVisibleActivity != null) {
                //Additional actions only when items are not empty and previous first item exists
                retainListPosition(prevFirstVisibleActivity);
            }
        }
    }

    protected abstract void addData(List<SDKFeedActivity> incomingActivities);

    @Override
    public void onStart() {
        super.onStart();
        application.getEventBus().register(this, BusEventFeedItemClicked.class);
        subscribeServerAction();
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
        application.getEventBus().unregister(this);
    }

}
