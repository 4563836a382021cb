package com.galbeto.sdk.events;

/**
 * Event holding one gesture direction, LEFT or RIGHT, fixed when it is made.
 */
public class BusEventGestureDetected {

    public enum GestureType {
        LEFT, RIGHT
    }

    private final GestureType type;

    public BusEventGestureDetected(GestureType type) {
        this.type = type;
    }

    public GestureType getType() {
        return type;
    }
}
