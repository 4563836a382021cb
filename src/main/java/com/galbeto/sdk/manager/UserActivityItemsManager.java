/*
 * Base for managers that collect one ActivityData type from ActivitiesAction results into a
 * newest-first list and report each change to observers. The constructor subscribes the instance
 * to ActivitiesAction results and logout events, and subclasses supply only createItem. Each
 * notification passes a copy of the whole list, then the added items and the removed items, so
 * observers never hold the live list. Duplicates are found with the items' equals, so an item
 * already held keeps its own read mark.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.UserActivityItem;
import com.galbeto.sdk.util.AdvancedObservable;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.data.ActivityData;

/**
 * The items of one activity type the signed-in member received, newest first, taken from
 * ActivitiesAction results. Read marks are kept here, so a later result does not make a read item
 * unread again.
 */
public abstract class UserActivityItemsManager<T extends UserActivityItem> extends AdvancedObservable<List<T>> {

    protected DatingApplication application;

    private final ActivityData.Type type;
    private final List<T> items = new ArrayList<T>();

    protected UserActivityItemsManager(Context context, ActivityData.Type type) {
        this.type = type;
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerServerAction(this, ActivitiesAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    /**
     * Builds the item for one activity id with its unread state.
     */
    protected abstract T createItem(String id, boolean unread);

    public void onEvent(BusEventLogout event) {
        // Copied before clearing so observers still receive the removed items.
        List<T> removed = new ArrayList<T>(items);
        items.clear();
        notifyObservers(new ArrayList<T>(items), new ArrayList<T>(), removed);
    }

    public void onServerAction(ActivitiesAction action) {
        if (!action.isSuccess()) {
            return;
        }
        List<T> added = new ArrayList<T>();
        // Failed results are ignored. Items already held are skipped, so the server's read state
        // never overwrites a mark set here.
        for (ActivityData activity : action.getResponse().getData()) {
            if (activity.getType() == type) {
                T item = createItem(activity.getId(), !activity.isRead());
                if (!items.contains(item)) {
                    added.add(item);
                }
            }
        }
        if (!added.isEmpty()) {
            // New items go in front in response order: with [c] held and a response of [a, b, c],
            // a and b are added, giving [a, b, c].
            items.addAll(0, added);
            notifyObservers(new ArrayList<T>(items), added, new ArrayList<T>());
        }
    }

    protected void setRead(List<T> readItems) {
        List<T> changed = new ArrayList<T>();
        for (T readItem : readItems) {
            int index = items.indexOf(readItem);
            if (index >= 0 && items.get(index).isUnread()) {
                items.get(index).setUnread(false);
                changed.add(items.get(index));
            }
            // The passed item is marked as well, so the caller's copy agrees even when it is not
            // the held object.
            readItem.setUnread(false);
        }
        if (!changed.isEmpty()) {
            // Sent with empty added and removed lists because only read states changed; nothing is
            // sent when every item was already read or unknown.
            notifyObservers(new ArrayList<T>(items), new ArrayList<T>(), new ArrayList<T>());
        }
    }

    public void setItemsRead(List<T> readItems) {
        setRead(readItems);
    }
}
