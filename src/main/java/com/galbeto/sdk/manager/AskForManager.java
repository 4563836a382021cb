/*
 * Marks ask-for activities read by clearing each one's unread flag on the object itself. Nothing
 * is stored or sent, and an empty list changes nothing.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.model.AskForActivity;

import java.util.List;

/**
 * "Ask for photo" activities: keeps their read marks.
 */
public class AskForManager {

    public AskForManager(Context context) {
    }

    public void setItemRead(AskForActivity askFor) {
        askFor.setUnread(false);
    }

    public void setItemsRead(List<AskForActivity> items) {
        for (AskForActivity askFor : items) {
            setItemRead(askFor);
        }
    }
}
