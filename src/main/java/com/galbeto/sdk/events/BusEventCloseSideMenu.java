package com.galbeto.sdk.events;

/**
 * Stateless event shared as one static instance; getInstance always returns the same object.
 */
public class BusEventCloseSideMenu {

    private static final BusEventCloseSideMenu INSTANCE = new BusEventCloseSideMenu();

    public static BusEventCloseSideMenu getInstance() {
        return INSTANCE;
    }
}
