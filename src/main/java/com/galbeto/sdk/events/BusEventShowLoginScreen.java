package com.galbeto.sdk.events;

/**
 * Event with no data; its type alone tells receivers what happened.
 */
public class BusEventShowLoginScreen {
}
