package com.galbeto.sdk.events.navigation;

/**
 * Stateless event kept as one shared static instance, so getting it never allocates.
 */
public class BusEventAddToFavorites {

    private static final BusEventAddToFavorites INSTANCE = new BusEventAddToFavorites();

    public static BusEventAddToFavorites getInstance() {
        return INSTANCE;
    }
}
