package com.galbeto.sdk.events.navigation;

/**
 * Fieldless event; receivers react to its type alone.
 */
public class BusEventOpenChat {
}
