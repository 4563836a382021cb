package com.galbeto.sdk.events.navigation;

/**
 * Stateless event; one static instance, made at class load, serves every caller of getInstance.
 */
public class BusEventToggleUserInfo {

    private static final BusEventToggleUserInfo INSTANCE = new BusEventToggleUserInfo();

    public static BusEventToggleUserInfo getInstance() {
        return INSTANCE;
    }
}
