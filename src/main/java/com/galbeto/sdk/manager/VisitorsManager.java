package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.util.AdvancedObservable;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.data.ActivityData;

/**
 * The profile visits of the signed-in member, newest first, taken from ActivitiesAction results.
 * Read marks are kept here, so a later result does not make a read item unread again.
 */
public class VisitorsManager extends AdvancedObservable<List<Visitor>> {

    protected DatingApplication application;
    protected UserManager userManager;

    private final List<Visitor> items = new ArrayList<Visitor>();

    public VisitorsManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        userManager = application.getUserManager();
        application.getNetworkManager().registerServerAction(this, ActivitiesAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public void onEvent(BusEventLogout event) {
        List<Visitor> removed = new ArrayList<Visitor>(items);
        items.clear();
        notifyObservers(new ArrayList<Visitor>(items), new ArrayList<Visitor>(), removed);
    }

    public void onServerAction(ActivitiesAction action) {
        if (!action.isSuccess()) {
            return;
        }
        List<Visitor> added = new ArrayList<Visitor>();
        for (ActivityData activity : action.getResponse().getData()) {
            if (activity.getType() == ActivityData.Type.VIEW) {
                User user = userManager.findUserById(activity.getUserId());
                if (user == null) {
                    user = new User(activity.getUserId());
                }
                Visitor item = new Visitor(activity.getId(), user, activity.getTime(), !activity.isRead());
                if (!items.contains(item)) {
                    added.add(item);
                }
            }
        }
        if (!added.isEmpty()) {
            items.addAll(0, added);
            notifyObservers(new ArrayList<Visitor>(items), added, new ArrayList<Visitor>());
        }
    }

    protected void setRead(List<Visitor> readItems) {
        List<Visitor> changed = new ArrayList<Visitor>();
        for (Visitor readItem : readItems) {
            int index = items.indexOf(readItem);
            if (index >= 0 && items.get(index).isUnread()) {
                items.get(index).setUnread(false);
                changed.add(items.get(index));
            }
            readItem.setUnread(false);
        }
        if (!changed.isEmpty()) {
            notifyObservers(new ArrayList<Visitor>(items), new ArrayList<Visitor>(), new ArrayList<Visitor>());
        }
    }

    /**
     * Marks the visit behind a VISITOR notification as read.
     */
    public void setItemRead(NotificationData notification) {
        List<Visitor> readItems = new ArrayList<Visitor>();
        readItems.add((Visitor) notification.getData());
        setRead(readItems);
    }

    public void setItemsRead(List<Visitor> visitors) {
        setRead(visitors);
    }
}
