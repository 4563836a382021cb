/*
 * Simple holder, filled after construction through the setters or by writing the public fields
 * directly; nothing checks that key or location is set.
 */
package com.galbeto.sdk.model;

/**
 * One available location: the name shown and the key the server knows it by.
 */
public class LocationEntry {

    public String key;
    public String location;

    public LocationEntry() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
