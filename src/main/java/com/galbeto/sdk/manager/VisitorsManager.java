/*
 * Concrete item manager for VIEW activities, turning each into a Visitor. It adds an entry point
 * that marks an item read from a notification, which goes through the shared setRead.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.Visitor;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.ActivityData;

/**
 * The profile visits of the signed-in member, newest first, taken from ActivitiesAction results.
 * Read marks are kept here, so a later result does not make a read item unread again.
 */
public class VisitorsManager extends UserActivityItemsManager<Visitor> {

    public VisitorsManager(Context context) {
        super(context, ActivityData.Type.VIEW);
    }

    @Override
    protected Visitor createItem(String id, boolean unread) {
        return new Visitor(id, unread);
    }

    /**
     * Marks the visit behind a VISITOR notification as read.
     */
    public void setItemRead(NotificationData notification) {
        List<Visitor> readItems = new ArrayList<Visitor>();
        // The notification's data must be a Visitor, or the cast throws ClassCastException;
        // setRead then matches it to a held item by equals.
        readItems.add((Visitor) notification.getData());
        setRead(readItems);
    }
}
