/*
 * Builds the left menu rows for BaseLeftMenuManager and shows them in the first ListView inside
 * the drawer view. initMenuItems, called during base construction, lists the types and creates a
 * menu item for each one before FEEDBACK is appended. initLeftMenuItems later wires up the list,
 * the click handler and the counter updates. Counters are refreshed once at setup and then on
 * every change the notification manager reports.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.ui.adapter.HomeMenuAdapter;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.List;

/**
 * The left menu as a ListView inside the left drawer view. Rows come from HomeMenuAdapter; the
 * counters follow the current user's info and the notifications.
 * <p>
 * FEEDBACK is listed last among the types and is not created here: the base class appends its row
 * when the member may use it, so rows and types keep the same positions. Fields have no
 * initializers, because initMenuItems runs inside the base constructor.
 */
public class ListLeftMenuManager extends BaseLeftMenuManager {

    /**
     * Set by initLeftMenuItems and null before it; the checked, clear and notify methods guard
     * against that.
     */
    private ListView listView;
    private HomeMenuAdapter adapter;

    /**
     * Made and registered at most once, however often initLeftMenuItems runs.
     */
    private AdvancedObserver<List<NotificationData>> notificationObserver;

    public ListLeftMenuManager(Context context) {
        super(context);
    }

    @Override
    protected void initMenuItems(List<LeftMenuItemType> menuItemsTypeList) {
        menuItemsTypeList.add(LeftMenuItemType.SEARCH);
        menuItemsTypeList.add(LeftMenuItemType.NEAR_ME);
        menuItemsTypeList.add(LeftMenuItemType.PINBOARD);
        menuItemsTypeList.add(LeftMenuItemType.COMMUNICATIONS);
        menuItemsTypeList.add(LeftMenuItemType.ACTIVITIES);
        menuItemsTypeList.add(LeftMenuItemType.MATCHES);
        menuItemsTypeList.add(LeftMenuItemType.LIKE_OR_NOT);
        menuItemsTypeList.add(LeftMenuItemType.FAVORITES);
        menuItemsTypeList.add(LeftMenuItemType.PROFILE);
        menuItemsTypeList.add(LeftMenuItemType.SETTINGS);
        // Runs before FEEDBACK is added, so leftMenuItems holds ten entries whose indices match
        // the first ten types.
        for (LeftMenuItemType type : menuItemsTypeList) {
            leftMenuItems.add(createMenuItem(type));
        }
        menuItemsTypeList.add(LeftMenuItemType.FEEDBACK);
    }

    @Override
    protected void initLeftMenuItems(View leftMenuView) {
        // leftMenuView must contain a ListView somewhere in its tree, or findListView yields null.
        listView = findListView(leftMenuView);
        adapter = new HomeMenuAdapter(leftMenuView.getContext(), leftMenuItems, 0);
        // Single choice lets setLeftMenuItemChecked highlight one row at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at or past the end of leftMenuItems, such as position 10 when ten items
                // exist, are not forwarded.
                if (position < leftMenuItems.size()) {
                    onLeftMenuItemPressed(position);
                }
            }
        });

        // Without this check, a second call with a new drawer view would register a second
        // observer and refresh the counters twice for each change.
        if (notificationObserver == null) {
            notificationObserver = new AdvancedObserver<List<NotificationData>>() {
                @Override
                public void update(AdvancedObservable<List<NotificationData>> observable, List<NotificationData> allData,
                                   List<NotificationData> addedData, List<NotificationData> removedData) {
                    // Any change, whether notifications were added or removed, triggers a full
                    // counter refresh; the lists passed in are not read.
                    refreshCounters();
                }
            };
            application.getNotificationManager().addObserver(notificationObserver);
        }
        registerCurrentUserInfoReceived();
        // Refreshes once now, because the observer only reacts to later changes.
        refreshCounters();
    }

    /**
     * The first ListView in the drawer view, the drawer itself included.
     */
    private ListView findListView(View view) {
        // Depth-first search in child order, so the first ListView met wins; a view that is
        // neither a ListView nor a ViewGroup yields null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void setLeftMenuItemChecked(int position) {
        // Ignores negative positions and calls made before the list exists.
        if (listView != null && position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    @Override
    public void clearSelection() {
        if (listView != null) {
            listView.clearChoices();
            // clearChoices does not redraw rows by itself, so the adapter is told to rebind and
            // the highlight disappears.
            notifyDataSetChanged();
        }
    }

    @Override
    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshCounters() {
        // Delegates to the base class counter update.
        updateCounters();
    }

    @Override
    protected boolean countersPresent() {
        // Tells the base class that this menu shows counters.
        return true;
    }
}
