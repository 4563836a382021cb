package com.galbeto.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;

import java.lang.ref.WeakReference;

/**
 * Shows incoming in-app notifications over the current activity while the application is on
 * screen.
 */
public class NotificationViewManager {

    private static NotificationViewManager instance;

    protected DatingApplication application;

    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    private Toast shownNotification;

    private NotificationViewManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
    }

    public static synchronized NotificationViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationViewManager(context);
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * A notification still on screen is taken away when the application is hidden.
     */
    public void onApplicationHide() {
        if (shownNotification != null) {
            shownNotification.cancel();
            shownNotification = null;
        }
    }

    /**
     * Shows the notification's title, or the sender's name and the kind of notification. Nothing
     * is shown without a visible activity or without any text.
     */
    public void processNewNotification(NotificationData notification) {
        Activity activity = currentActivity.get();
        if (activity == null || activity.isFinishing() || !application.isHaveUI()) {
            return;
        }
        String text = notification.getTitle();
        if (text == null) {
            int typeResource = notification.getType().getResource();
            if (typeResource == 0) {
                return;
            }
            text = activity.getString(typeResource);
            User sender = notification.getSender();
            if (sender != null && sender.getVCard() != null && sender.getVCard().getScreenName() != null) {
                text = sender.getVCard().getScreenName() + "\n" + text;
            }
        }
        onApplicationHide();
        shownNotification = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        shownNotification.show();
    }
}
