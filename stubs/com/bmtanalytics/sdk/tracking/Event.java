// Stand-in for the BMT analytics SDK (not served): one tracked event.
package com.bmtanalytics.sdk.tracking;

public class Event {

    public enum Type { OTHER, LOGIN, PURCHASE, SEARCH, REGISTRATION }

    final Type type;
    final String name;

    public Event(Type type, String name) {
        this.type = type;
        this.name = name;
    }
}
