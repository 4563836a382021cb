// Stand-in for the BMT analytics SDK (not served): keeps the tracked events and session data in
// memory and uploads nothing.
package com.bmtanalytics.sdk.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BMT {

    static final List<Event> events = new ArrayList<Event>();
    static Configuration configuration;

    public static void init(Context context, long apiKey, Configuration config) {
        configuration = config;
    }

    public static synchronized void track(Event event) {
        events.add(event);
    }

    public static class SessionData {
        static int configurationId;
        static final List<ExtraData> extraData = new ArrayList<ExtraData>();

        public static void setConfigurationID(int id) {
            configurationId = id;
        }

        public static synchronized void addExtraData(ExtraData data) {
            extraData.add(data);
        }

        public static synchronized void removeExtraDataByKey(String key) {
            for (Iterator<ExtraData> it = extraData.iterator(); it.hasNext();) {
                if (it.next().key.equals(key)) {
                    it.remove();
                }
            }
        }
    }
}
