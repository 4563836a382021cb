package com.galbeto.sdk.events;

/**
 * Event carrying one user id, fixed at construction and read through getUserId.
 */
public class BusEventChangePaymentLayerVisibility {

    private final String userId;

    public BusEventChangePaymentLayerVisibility(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
