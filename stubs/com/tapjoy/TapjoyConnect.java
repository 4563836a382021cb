// Stand-in for the Tapjoy ad SDK (not served): keeps the connection and the completed actions locally.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {

    private static TapjoyConnect instance;
    private final List<String> completedActions = new ArrayList<String>();

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        // Ignores appId and secretKey, which Tapjoy uses to connect to its servers.
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
        completedActions.add(actionId);
    }
}
