package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogout;

import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.util.AdvancedObservable;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.data.ActivityData;

/**
 * The winks the signed-in member received, newest first, taken from ActivitiesAction results.
 * Read marks are kept here, so a later result does not make a read item unread again.
 */
public class WinkManager extends AdvancedObservable<List<Wink>> {

    protected DatingApplication application;
    protected UserManager userManager;

    private final List<Wink> items = new ArrayList<Wink>();

    public WinkManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        userManager = application.getUserManager();
        application.getNetworkManager().registerServerAction(this, ActivitiesAction.class);
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public void onEvent(BusEventLogout event) {
        List<Wink> removed = new ArrayList<Wink>(items);
        items.clear();
        notifyObservers(new ArrayList<Wink>(items), new ArrayList<Wink>(), removed);
    }

    public void onServerAction(ActivitiesAction action) {
        if (!action.isSuccess()) {
            return;
        }
        List<Wink> added = new ArrayList<Wink>();
        for (ActivityData activity : action.getResponse().getData()) {
            if (activity.getType() == ActivityData.Type.WINK) {
                User user = userManager.findUserById(activity.getUserId());
                if (user == null) {
                    user = new User(activity.getUserId());
                }
                Wink item = new Wink(activity.getId(), user, activity.getTime(), !activity.isRead());
                if (!items.contains(item)) {
                    added.add(item);
                }
            }
        }
        if (!added.isEmpty()) {
            items.addAll(0, added);
            notifyObservers(new ArrayList<Wink>(items), added, new ArrayList<Wink>());
        }
    }

    protected void setRead(List<Wink> readItems) {
        List<Wink> changed = new ArrayList<Wink>();
        for (Wink readItem : readItems) {
            int index = items.indexOf(readItem);
            if (index >= 0 && items.get(index).isUnread()) {
                items.get(index).setUnread(false);
                changed.add(items.get(index));
            }
            readItem.setUnread(false);
        }
        if (!changed.isEmpty()) {
            notifyObservers(new ArrayList<Wink>(items), new ArrayList<Wink>(), new ArrayList<Wink>());
        }
    }

    public void setItemRead(Wink wink) {
        List<Wink> readItems = new ArrayList<Wink>();
        readItems.add(wink);
        setRead(readItems);
    }

    public void setItemsRead(List<Wink> winks) {
        setRead(winks);
    }
}
