package com.galbeto.sdk.events.navigation;

/**
 * Stateless event served as a single shared instance from getInstance.
 */
public class BusEventSendMessage {

    private static final BusEventSendMessage INSTANCE = new BusEventSendMessage();

    public static BusEventSendMessage getInstance() {
        return INSTANCE;
    }
}
