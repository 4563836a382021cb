package com.galbeto.sdk.events;

import com.galbeto.sdk.model.NotificationData;

/**
 * Event wrapping one NotificationData object, kept by reference and returned as is.
 */
public class BusEventShowNotification {

    private final NotificationData notification;

    public BusEventShowNotification(NotificationData notification) {
        this.notification = notification;
    }

    public NotificationData getNotification() {
        return notification;
    }
}
