/*
 * Fills the feed list from ActivitiesAction results, which the news feed manager turns into
 * SDKFeedActivity items. refreshFeed asks the manager for a new feed, and the answer arrives in
 * onServerAction. That method hands the items to the base class's processing and marks loading
 * complete. Profile answers only redraw the list.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.adapter.FeedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.actions.ProfileAction;

/**
 * The pin board's feed: recent activity of other members towards this one, newest first. A tap
 * opens the member's profile.
 */
public class FeedListFragment extends BaseFeedListFragment {

    @Override
    protected List<SDKFeedActivity> createItems() {
        // Reuses the existing list, so items kept while the view is re-created are not dropped. A
        // fresh empty list is made only when there is none.
        return items != null ? items : new ArrayList<SDKFeedActivity>();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter shares this same items list, so addData's changes show after refresh without
        // a new adapter.
        return new FeedListAdapter(activity, items);
    }

    @Override
    protected AdapterView.OnItemClickListener createOnListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes items directly, because the adapter was given this same list.
                SDKFeedActivity item = items.get(position);
                application.getEventBus().post(new BusEventFeedItemClicked(item));
                application.getFragmentMediator().showUserProfile(item.getUser());
            }
        };
    }

    @Override
    protected void subscribeServerAction() {
        application.getNetworkManager().registerServerAction(this, ActivitiesAction.class, ProfileAction.class);
    }

    @Override
    protected void refreshFeed() {
        application.getNewsFeedManager().requestFeed();
    }

    @Override
    protected void addData(List<SDKFeedActivity> incomingActivities) {
        // New items are appended and then the whole list is re-sorted, so the order holds however
        // the incoming batch is ordered.
        items.addAll(incomingActivities);
        Collections.sort(items, new Comparator<SDKFeedActivity>() {
            @Override
            public int compare(SDKFeedActivity first, SDKFeedActivity second) {
                // Sorts descending by time. Times 200 and 100 give -1, so 200 comes first. Equal
                // times give 0 and keep their relative order, because Collections.sort is stable.
                return first.getTime() > second.getTime() ? -1 : first.getTime() < second.getTime() ? 1 : 0;
            }
        });
        refresh();
    }

    public void onServerAction(ActivitiesAction action) {
        // A result that arrives after the view is gone is ignored, so no list is touched without a
        // view.
        if (getView() != null) {
            processReceivedItems(application.getNewsFeedManager().getFeed(action));
            setLoadingComplete();
        }
    }

    /**
     * A member's profile read fills in his name.
     */
    public void onServerAction(ProfileAction action) {
        refresh();
    }
}
