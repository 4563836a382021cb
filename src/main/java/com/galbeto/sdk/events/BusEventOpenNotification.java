package com.galbeto.sdk.events;

import com.galbeto.sdk.model.NotificationData;

/**
 * Event wrapping one NotificationData; the getter returns the same object reference that was
 * passed in.
 */
public class BusEventOpenNotification {

    private final NotificationData notificationData;

    public BusEventOpenNotification(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }
}
