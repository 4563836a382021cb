package com.galbeto.sdk.events.actions;

/**
 * Event with no payload; only its class carries meaning.
 */
public class BusEventActionPhotoSetAsMain {
}
