/*
 * Holds the signed-in member's notifications built from ActivitiesAction results and reports every
 * change to its observers as the full list plus the added and removed items. A login triggers an
 * activities request; each successful result adds the notifications not listed yet and not deleted
 * by the member, sorts the list, notifies observers and then posts a BusEventShowNotification for
 * each unread addition. Updates from the wink and visitor managers make the matching notifications
 * read, and logout empties everything, the deleted set included.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventShowNotification;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.data.ActivityData;

/**
 * In-app notifications of the signed-in member: winks, profile visits and mails others sent,
 * newest first. Filled from ActivitiesAction results; observers hear of added and removed items.
 */
public class NotificationManager extends AdvancedObservable<List<NotificationData>> {

    protected DatingApplication application;
    protected UserManager userManager;

    /**
     * Sorted by NotificationData's natural order after every addition. getItems hands out this
     * very list, so changes made through it reach no observer.
     */
    private final List<NotificationData> items = new ArrayList<NotificationData>();

    /** Notifications the member deleted: they do not come back with a later result. */
    private final Set<NotificationData> deleted = new HashSet<NotificationData>();

    public NotificationManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        userManager = application.getUserManager();
        application.getNetworkManager().registerServerAction(this, ActivitiesAction.class);
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
        // Both observers ignore what changed and rescan every notification, so any wink or visitor
        // update brings the read marks in line.
        application.getWinkManager().addObserver(new AdvancedObserver<List<Wink>>() {
            @Override
            public void update(AdvancedObservable<List<Wink>> observable, List<Wink> allData, List<Wink> addedData,
                               List<Wink> removedData) {
                followReadMarks();
            }
        });
        application.getVisitorsManager().addObserver(new AdvancedObserver<List<Visitor>>() {
            @Override
            public void update(AdvancedObservable<List<Visitor>> observable, List<Visitor> allData,
                               List<Visitor> addedData, List<Visitor> removedData) {
                followReadMarks();
            }
        });
    }

    /**
     * A wink or visit marked read makes its notification read, so the observers (the left-menu
     * counters) hear of it.
     */
    private void followReadMarks() {
        boolean changed = false;
        for (NotificationData notification : items) {
            Object data = notification.getData();
            // Mails carry no data object, so they are never marked read here.
            boolean read = data instanceof Wink && !((Wink) data).isUnread()
                    || data instanceof Visitor && !((Visitor) data).isUnread();
            // Only unread turns to read: a wink becoming unread again leaves its notification
            // read.
            if (read && notification.isUnread()) {
                notification.setIsUnread(false);
                changed = true;
            }
        }
        if (changed) {
            // Empty added and removed lists tell observers that only read states changed.
            notifyObservers(getItems(), new ArrayList<NotificationData>(), new ArrayList<NotificationData>());
        }
    }

    /**
     * The activities of a new session are read at once.
     */
    public void onEvent(BusEventLogin event) {
        // The result comes back through onServerAction, registered in the constructor.
        application.getNetworkManager().executePhoenixAction(new ActivitiesAction(false));
    }

    public void onEvent(BusEventLogout event) {
        // Copied before clearing so observers get what was removed. Clearing deleted lets a new
        // session show those notifications again.
        List<NotificationData> removed = new ArrayList<NotificationData>(items);
        items.clear();
        deleted.clear();
        notifyObservers(getItems(), new ArrayList<NotificationData>(), removed);
    }

    public void onServerAction(ActivitiesAction action) {
        if (!action.isSuccess()) {
            return;
        }
        List<NotificationData> added = new ArrayList<NotificationData>();
        for (ActivityData activity : action.getResponse().getData()) {
            NotificationData notification = createNotification(activity);
            // contains uses NotificationData equality against both items and the deleted set, so a
            // repeated result adds nothing twice and deleted notifications stay gone.
            if (notification != null && !items.contains(notification) && !deleted.contains(notification)) {
                items.add(notification);
                added.add(notification);
            }
        }
        if (!added.isEmpty()) {
            // The list is sorted and observers notified only when something was added.
            Collections.sort(items);
            notifyObservers(getItems(), added, new ArrayList<NotificationData>());
            // Popups come after the observers were told, and only for additions that are still
            // unread.
            for (NotificationData notification : added) {
                if (notification.isUnread()) {
                    application.getEventBus().post(new BusEventShowNotification(notification));
                }
            }
        }
    }

    /**
     * Likes are not notifications here (they are listed by WhoLikedMeManager), so null is returned
     * for them.
     */
    private NotificationData createNotification(ActivityData activity) {
        // An unknown sender is replaced by a bare User holding just the id, so the notification
        // still has a sender.
        User sender = userManager.findUserById(activity.getUserId());
        if (sender == null) {
            sender = new User(activity.getUserId());
        }
        NotificationData.NotificationType type;
        Object data = null;
        switch (activity.getType()) {
            case WINK:
                type = NotificationData.NotificationType.WINK;
                // The data's unread flag mirrors the activity's read state, as the notification's
                // own flag does below; followReadMarks later compares the two.
                data = new Wink(activity.getId(), !activity.isRead());
                break;
            case VIEW:
                type = NotificationData.NotificationType.VISITOR;
                data = new Visitor(activity.getId(), !activity.isRead());
                break;
            case MAIL:
                type = NotificationData.NotificationType.MAIL;
                break;
            default:
                return null;
        }
        // The notification id is the hash of the activity id, so two activity ids with equal
        // hashes give the same id.
        NotificationData notification = new NotificationData(activity.getId().hashCode(), type, null, null, null, sender, data);
        notification.setTime(activity.getTime());
        notification.setIsUnread(!activity.isRead());
        return notification;
    }

    /**
     * The live list of all notifications, newest first.
     */
    public List<NotificationData> getItems() {
        return items;
    }

    /**
     * Every notification except mails.
     */
    public List<NotificationData> getActivities() {
        List<NotificationData> activities = new ArrayList<NotificationData>();
        for (NotificationData notification : items) {
            // CHAT is excluded as well, although createNotification never builds one.
            if (notification.getType() != NotificationData.NotificationType.MAIL
                    && notification.getType() != NotificationData.NotificationType.CHAT) {
                activities.add(notification);
            }
        }
        return activities;
    }

    public List<NotificationData> getUnreadActivities() {
        List<NotificationData> unread = new ArrayList<NotificationData>();
        for (NotificationData notification : getActivities()) {
            if (notification.isUnread()) {
                unread.add(notification);
            }
        }
        return unread;
    }

    public void deleteNotifications(List<NotificationData> notifications) {
        // Copied first, so even passing getItems() itself still reports every removed notification
        // and records all of them as deleted.
        List<NotificationData> removed = new ArrayList<NotificationData>(notifications);
        items.removeAll(removed);
        deleted.addAll(removed);
        notifyObservers(getItems(), new ArrayList<NotificationData>(), removed);
    }
}
