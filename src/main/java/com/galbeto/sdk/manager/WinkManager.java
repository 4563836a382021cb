/*
 * Specializes the generic activity-items manager for winks. The constructor fixes the activity
 * type to WINK, and the factory override turns each id and read flag into a Wink, so all list
 * handling stays in the superclass.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.model.Wink;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.ActivityData;

/**
 * The winks the signed-in member received, newest first, taken from ActivitiesAction results.
 * Read marks are kept here, so a later result does not make a read item unread again.
 */
public class WinkManager extends UserActivityItemsManager<Wink> {

    public WinkManager(Context context) {
        super(context, ActivityData.Type.WINK);
    }

    /**
     * Hook the superclass calls to build items; returns a new Wink each time, carrying the given
     * read state.
     */
    @Override
    protected Wink createItem(String id, boolean unread) {
        return new Wink(id, unread);
    }

    /**
     * Wraps the one wink in a single-item list so that the list-based setRead can mark it.
     */
    public void setItemRead(Wink wink) {
        List<Wink> readItems = new ArrayList<Wink>();
        readItems.add(wink);
        setRead(readItems);
    }
}
