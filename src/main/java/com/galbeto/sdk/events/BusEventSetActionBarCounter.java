package com.galbeto.sdk.events;

/**
 * Event with no fields; every instance looks the same to a receiver.
 */
public class BusEventSetActionBarCounter {

    public BusEventSetActionBarCounter(int totalCounter) {
    }
}
