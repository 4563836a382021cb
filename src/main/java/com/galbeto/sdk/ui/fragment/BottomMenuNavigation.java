/*
 * Builds the four-button bottom menu in code, each button taking an equal share of a horizontal
 * row, and turns taps into navigation events on the event bus. While started it listens to the
 * notification manager and to current-user-info events. Either source recomputes the chat counter
 * from the current user's activity counters and the activity counter from the unread activities.
 * Observers are bound in onStart and released in onStop, so a stopped menu receives no updates.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.navigation.BusEventOpenActivities;
import com.galbeto.sdk.events.navigation.BusEventOpenChat;
import com.galbeto.sdk.events.navigation.BusEventOpenFavorites;
import com.galbeto.sdk.events.navigation.BusEventOpenSearch;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Profile;

/**
 * Main bottom menu: search, chats, activities and favourites. The chat and activity buttons show
 * the unread counts of the current member.
 */
public class BottomMenuNavigation extends BaseBottomMenuFragment {

    private Button searchButton;
    private Button chatButton;
    private Button activitiesButton;
    private Button favoritesButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        searchButton = addButton(root, R.string.side_navigation_home);
        chatButton = addButton(root, R.string.side_navigation_communications);
        activitiesButton = addButton(root, R.string.side_navigation_activities);
        favoritesButton = addButton(root, R.string.navigation_favorites);
        return root;
    }

    private Button addButton(LinearLayout root, int textId) {
        Button button = new Button(getActivity());
        button.setText(textId);
        // A width of 0 with weight 1 gives every button the same width, whatever the length of its
        // label.
        root.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void initUI() {
        // One shared listener tells the buttons apart by identity in its onClick.
        searchButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        activitiesButton.setOnClickListener(clickListener);
        favoritesButton.setOnClickListener(clickListener);
        // The counters are set right away instead of waiting for the first notification or user
        // event.
        updateCounters();
    }

    @Override
    protected List<View> getMenuViews() {
        List<View> views = new ArrayList<View>();
        views.add(searchButton);
        views.add(chatButton);
        views.add(activitiesButton);
        views.add(favoritesButton);
        return views;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindObservers();
    }

    @Override
    public void onStop() {
        unbindObservers();
        super.onStop();
    }

    protected void bindObservers() {
        application.getNotificationManager().addObserver(notificationObserver);
        eventBus.register(this, BusEventCurrentUserInfoReceived.class);
    }

    protected void unbindObservers() {
        application.getNotificationManager().deleteObserver(notificationObserver);
        eventBus.unregister(this, BusEventCurrentUserInfoReceived.class);
    }

    public void onEvent(BusEventCurrentUserInfoReceived event) {
        if (getActivity() != null) {
            // The event may be delivered off the UI thread, and updateCounters changes button
            // text, so the work is posted to the UI thread; a detached fragment skips the update.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCounters();
                }
            });
        }
    }

    protected void updateCounters() {
        // Guards calls made before onCreateView has created the buttons.
        if (chatButton == null) {
            return;
        }
        // The count stays 0 when there is no current user, no vCard or no counters, and 0 shows
        // the plain title.
        int mailCounter = 0;
        User user = application.getUserManager().getCurrentUser();
        if (user != null && user.getVCard() != null) {
            Profile.ActivityCounters counters = user.getVCard().getActivityCounters();
            if (counters != null) {
                mailCounter = counters.mail;
            }
        }
        // The activity count is the number of unread activity notifications the notification
        // manager holds.
        int activityCounter = application.getNotificationManager().getUnreadActivities().size();
        setCounter(chatButton, R.string.side_navigation_communications, mailCounter);
        setCounter(activitiesButton, R.string.side_navigation_activities, activityCounter);
    }

    private void setCounter(Button button, int titleId, int count) {
        String title = getString(titleId);
        // Counts above 99 are capped: 150 shows as "Title (99)", 5 as "Title (5)", and 0 or less
        // as the bare title.
        button.setText(count > 0 ? title + " (" + Math.min(count, 99) + ")" : title);
    }

    /** Activities arrive, are read or are deleted: the counter follows, as the left menu's does. */
    private AdvancedObserver<List<NotificationData>> notificationObserver = new AdvancedObserver<List<NotificationData>>() {
        @Override
        public void update(AdvancedObservable<List<NotificationData>> observable, List<NotificationData> allData,
                           List<NotificationData> addedData, List<NotificationData> removedData) {
            // All three lists are ignored; the counters are rebuilt from the managers' current
            // state.
            updateCounters();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The comparison is against the fields, so it matches only the buttons created in
            // onCreateView.
            if (v == searchButton) {
                eventBus.post(new BusEventOpenSearch());
            } else if (v == chatButton) {
                eventBus.post(new BusEventOpenChat());
            } else if (v == activitiesButton) {
                eventBus.post(new BusEventOpenActivities());
            } else if (v == favoritesButton) {
                eventBus.post(new BusEventOpenFavorites());
            }
        }
    };
}
