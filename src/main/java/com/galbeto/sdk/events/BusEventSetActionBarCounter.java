package com.galbeto.sdk.events;

public class BusEventSetActionBarCounter {

    private final int totalCounter;

    public BusEventSetActionBarCounter(int totalCounter) {
        this.totalCounter = totalCounter;
    }

    public int getTotalCounter() {
        return totalCounter;
    }
}
