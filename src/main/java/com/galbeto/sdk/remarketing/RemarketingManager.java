/*
 * Singleton that tracks remarketing banner availability per zone and routes server results to the
 * views that asked for them. On login it sends a RemarketingBannerAction for every placement
 * except LOGOUT, to learn which zones have banners. onServerAction records whether each result was
 * empty and passes the data to the container waiting on that zone. Logout clears both maps, so
 * every zone counts as available again.
 */
package com.galbeto.sdk.remarketing;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;

import java.util.HashMap;
import java.util.Map;

import tn.phoenix.api.actions.RemarketingBannerAction;
import tn.phoenix.api.data.BannerListData;

/**
 * Remarketing banners per placement. A placement counts as having banners until a result for its
 * zone comes back empty; the placements other than LOGOUT are read right after login. The result
 * of a request goes to the container that asked for it.
 */
public class RemarketingManager {

    /**
     * Each placement maps to the numeric zone sent to the server; both maps below are keyed by
     * that zone, not by the enum.
     */
    public enum RemarketingPlacement {
        PROFILE(1),
        SEARCH(2),
        VIEW_PROFILE(3),
        LOGOUT(4);

        private final int zone;

        RemarketingPlacement(int zone) {
            this.zone = zone;
        }

        public int getZone() {
            return zone;
        }
    }

    private static RemarketingManager instance;

    protected DatingApplication application;

    /**
     * Maps a zone to whether its last successful result had banners; a zone with no entry counts
     * as available.
     */
    private final Map<Integer, Boolean> bannersAvailable = new HashMap<Integer, Boolean>();

    /**
     * Holds at most one waiting container per zone: a second request for the same zone before the
     * reply replaces the first, and only the latest one gets the data.
     */
    private final Map<Integer, IRemarketingBannerContainer> containers = new HashMap<Integer, IRemarketingBannerContainer>();

    private RemarketingManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        application.getNetworkManager().registerServerAction(this, RemarketingBannerAction.class);
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
        // The application makes this manager on first use, which may come after the login.
        if (application.getNetworkManager().isLoggedIn()) {
            // The login prefetch is also run here, so a manager created after login still learns
            // which zones have banners.
            onEvent(new BusEventLogin());
        }
    }

    public static synchronized RemarketingManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemarketingManager(context);
        }
        return instance;
    }

    /**
     * These prefetch requests put no container in the map, so their replies only update
     * bannersAvailable.
     */
    public void onEvent(BusEventLogin event) {
        String userId = application.getUserManager().getCurrentUserId();
        for (RemarketingPlacement placement : RemarketingPlacement.values()) {
            if (placement != RemarketingPlacement.LOGOUT) {
                application.getNetworkManager().executePhoenixAction(new RemarketingBannerAction(placement.getZone(), userId));
            }
        }
    }

    public void onEvent(BusEventLogout event) {
        bannersAvailable.clear();
        containers.clear();
    }

    public boolean isBannersAvailable(RemarketingPlacement placement) {
        Boolean available = bannersAvailable.get(placement.getZone());
        // Returns true for a zone with no reply yet, so a placement tries its banner first; only a
        // successful empty result turns it false.
        return available == null || available;
    }

    public void requestBanner(IRemarketingBannerContainer container, RemarketingPlacement placement) {
        requestBanner(container, placement, application.getUserManager().getCurrentUserId());
    }

    /**
     * Example: requestBanner(view, SEARCH, id) stores view under zone 2 and sends a zone-2 action;
     * the zone-2 reply is then bound to view.
     */
    public void requestBanner(IRemarketingBannerContainer container, RemarketingPlacement placement, String userId) {
        containers.put(placement.getZone(), container);
        application.getNetworkManager().executePhoenixAction(new RemarketingBannerAction(placement.getZone(), userId));
    }

    public void onServerAction(RemarketingBannerAction action) {
        // The container is removed before success is checked, so a failed reply drops the waiting
        // container without calling it and leaves availability unchanged.
        IRemarketingBannerContainer container = containers.remove(action.getZone());
        if (action.isSuccess()) {
            BannerListData data = action.getResponse().getData();
            bannersAvailable.put(action.getZone(), !data.getBanners().isEmpty());
            if (container != null) {
                container.bindBannerData(data);
            }
        }
    }
}
