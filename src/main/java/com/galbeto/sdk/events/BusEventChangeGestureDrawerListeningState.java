package com.galbeto.sdk.events;

/**
 * Event holding one immutable flag that says whether gesture drawer listening should be on.
 */
public class BusEventChangeGestureDrawerListeningState {

    private final boolean listening;

    public BusEventChangeGestureDrawerListeningState(boolean listening) {
        this.listening = listening;
    }

    public boolean isListening() {
        return listening;
    }
}
