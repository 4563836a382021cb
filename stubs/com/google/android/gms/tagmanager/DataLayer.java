// Stand-in for Google Tag Manager's data layer (not served): keeps the pushed events in memory.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Odd trailing values are dropped and keys are stringified; Tag Manager throws
        // IllegalArgumentException instead.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<String, Object>(update);
        event.put("event", eventName);
        events.add(event);
    }
}
