package com.galbeto.sdk.events.navigation;

/**
 * Stateless event; getInstance hands out the same static object on every call.
 */
public class BusEventRemoveFromFavorites {

    private static final BusEventRemoveFromFavorites INSTANCE = new BusEventRemoveFromFavorites();

    public static BusEventRemoveFromFavorites getInstance() {
        return INSTANCE;
    }
}
