package com.galbeto.sdk.events;

/**
 * Fieldless event; only its class distinguishes it from other events.
 */
public class BusEventEditableItemClick {
}
