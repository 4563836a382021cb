package com.galbeto.sdk.events;

/**
 * Event with no fields; its type alone carries the message to receivers.
 */
public class BusEventActionSectionChanged {
}
