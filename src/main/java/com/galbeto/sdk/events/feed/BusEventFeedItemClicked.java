package com.galbeto.sdk.events.feed;

import com.galbeto.sdk.model.SDKFeedActivity;

/**
 * Event carrying the SDKFeedActivity of a clicked feed item, kept by reference and returned
 * unchanged.
 */
public class BusEventFeedItemClicked {

    private final SDKFeedActivity activity;

    public BusEventFeedItemClicked(SDKFeedActivity activity) {
        this.activity = activity;
    }

    public SDKFeedActivity getActivity() {
        return activity;
    }
}
