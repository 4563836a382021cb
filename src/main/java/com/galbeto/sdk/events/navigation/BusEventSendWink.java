package com.galbeto.sdk.events.navigation;

/**
 * Stateless event; one static instance is returned on every call.
 */
public class BusEventSendWink {

    private static final BusEventSendWink INSTANCE = new BusEventSendWink();

    public static BusEventSendWink getInstance() {
        return INSTANCE;
    }
}
