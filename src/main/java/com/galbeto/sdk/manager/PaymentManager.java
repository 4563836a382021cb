/*
 * Tracks which payment pages the server offers for each feature zone, works out whether the
 * current user is paid, and opens those pages. Login asks the network manager for payment zones,
 * and onServerAction handles the PaymentZoneAction result. That handler rewrites every zone entry
 * in paymentZoneUrls, recomputes the paid flag through getUserPaidState and stores it on the
 * user's vCard. It then posts a sticky zones-received event, plus a success event when the user
 * has just become paid. Logout empties the map, and the query and showPaymentPage methods read it
 * using each PaidFeature's zone string as the key.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.ui.fragment.PaymentFragmentWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.data.payment.CommunicationBannerData;
import tn.phoenix.api.data.payment.PaymentZoneData;

public class PaymentManager {
    private DatingApplication application;
    private TrackingManager trackingManager;
    protected UserManager userManager;
    /**
     * Lazily created single instance shared through getInstance.
     */
    private static PaymentManager paymentManager;
    /**
     * Maps a PaidFeature zone string to the raw action returned by the server. Values are only put
     * when non-empty, so a key is either absent or holds real text.
     */
    protected Map<String, String> paymentZoneUrls = new HashMap<>();

    /**
     * Filled by initFeatures during construction.
     */
    protected List<PaidFeature> paidFeatures;

    public void onEvent(BusEventLogin busEvent) {
        application.getNetworkManager().requestPaymentZones();
    }

    public void onEvent(BusEventLogout busEvent) {
        // After logout every isPaymentUrlExist check is false until the next successful zone
        // response.
        paymentZoneUrls.clear();
    }

    protected PaymentManager(Context context) {
        // The application context must be a DatingApplication, or this cast throws
        // ClassCastException.
        this.application = (DatingApplication) context.getApplicationContext();
        this.userManager = application.getUserManager();
        this.trackingManager = application.getTrackingManager();

        // Features are set up before registering for server actions and bus events, so the list
        // exists before any callback can arrive.
        initFeatures();

        application.getNetworkManager().registerServerAction(this, PaymentZoneAction.class);
        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
    }
    /**
     * Not synchronized. Only the context from the first call is used, and later context arguments
     * are ignored.
     */
    public static PaymentManager getInstance(Context context) {
        if (paymentManager == null)
            paymentManager = new PaymentManager(context);
        return paymentManager;
    }

    protected void onServerAction(PaymentZoneAction action) {
        // A failed response leaves the map, the paid flag and the events untouched.
        if (action.isSuccess()) {
            PaymentZoneData payZoneData = action.getResponse().getData();
            // Read before setPaid below overwrites it, so an unpaid-to-paid change can still be
            // detected.
            boolean paidBefore = application.getUserManager().getCurrentUser().getVCard().isPaid();

            BehaviourBannerData bannerData = payZoneData.getBehaviourBanner();
            // Each block follows the same rule. A present banner with a non-empty action is
            // stored, and otherwise the key is removed, so a zone the server stopped sending does
            // not survive the refresh.
            if (bannerData.getUserprofileCommunbanner() != null && !TextUtils.isEmpty(bannerData.getUserprofileCommunbanner().getAction()))
                paymentZoneUrls.put(PaidFeature.CHAT_PRIVATE.getPhoenixZone(), bannerData.getUserprofileCommunbanner().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.CHAT_PRIVATE.getPhoenixZone());

            if (bannerData.getUserprofileUptowrite() != null && !TextUtils.isEmpty(bannerData.getUserprofileUptowrite().getAction()))
                paymentZoneUrls.put(PaidFeature.MAIL_COMPOSE.getPhoenixZone(), bannerData.getUserprofileUptowrite().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.MAIL_COMPOSE.getPhoenixZone());

            if (bannerData.getUserprofileUptoread() != null && !TextUtils.isEmpty(bannerData.getUserprofileUptoread().getAction()))
                paymentZoneUrls.put(PaidFeature.MAIL_READ.getPhoenixZone(), bannerData.getUserprofileUptoread().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.MAIL_READ.getPhoenixZone());

            if (bannerData.getUserprofileBigphoto() != null && !TextUtils.isEmpty(bannerData.getUserprofileBigphoto().getAction()))
                paymentZoneUrls.put(PaidFeature.VIEW_BIG_PHOTO.getPhoenixZone(), bannerData.getUserprofileBigphoto().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.VIEW_BIG_PHOTO.getPhoenixZone());

            if (bannerData.getSearchBanner() != null && !TextUtils.isEmpty(bannerData.getSearchBanner().getAction()))
                paymentZoneUrls.put(PaidFeature.SEARCH.getPhoenixZone(), bannerData.getSearchBanner().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.SEARCH.getPhoenixZone());

            if (bannerData.getUserprofileLookingfor() != null && !TextUtils.isEmpty(bannerData.getUserprofileLookingfor().getAction()))
                paymentZoneUrls.put(PaidFeature.LOOKING_FOR.getPhoenixZone(), bannerData.getUserprofileLookingfor().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.LOOKING_FOR.getPhoenixZone());

            if (bannerData.getWhoLikedMeBanner() != null && !TextUtils.isEmpty(bannerData.getWhoLikedMeBanner().getAction()))
                paymentZoneUrls.put(PaidFeature.WHO_LIKED_ME.getPhoenixZone(), bannerData.getWhoLikedMeBanner().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.WHO_LIKED_ME.getPhoenixZone());

            if (bannerData.getSafeModeBanner() != null && !TextUtils.isEmpty(bannerData.getSafeModeBanner().getAction()))
                paymentZoneUrls.put(PaidFeature.SAFE_MODE.getPhoenixZone(), bannerData.getSafeModeBanner().getAction());
            else
                paymentZoneUrls.remove(PaidFeature.SAFE_MODE.getPhoenixZone());

            // Same store-or-remove rule, applied through updateZone for the play banners.
            updateZone(bannerData.getPlayFullMembershipBanner(), PaidFeature.PLAY_FULL_MEMBERSHIP);
            updateZone(bannerData.getPlayPromoteBanner(), PaidFeature.PLAY_PROMOTE);
            updateZone(bannerData.getPlayOutOfRunBanner(), PaidFeature.PLAY_SPECIAL_DELIVERY);

            // Besides returning the flag, this call also updates the SIDE_MENU and MY_SETTINGS
            // entries.
            boolean nowPaid = getUserPaidState(payZoneData);

            application.getUserManager().getCurrentUser().getVCard().setPaid(nowPaid);
            // Sticky, so subscribers that register after this point still receive the latest
            // notification.
            application.getEventBus().postSticky(new BusEventPaymentZonesReceived());

            // For example, paidBefore false and nowPaid true posts a success event once. A refresh
            // for an already-paid user posts nothing.
            if (nowPaid && !paidBefore) {
                application.getEventBus().post(new BusEventPaymentSuccess());
            }

        }


    }

    /**
     * Starts as paid and becomes unpaid if either the sidebar or the settings banner action
     * contains "membership". If both banners are absent or empty, the result is true.
     */
    protected boolean getUserPaidState(PaymentZoneData payZoneData) {
        BehaviourBannerData bannerData = payZoneData.getBehaviourBanner();

        boolean paidUser = true;

        if (bannerData.getSidebarCommunbanner() != null && !TextUtils.isEmpty(bannerData.getSidebarCommunbanner().getAction())) {
            String action = bannerData.getSidebarCommunbanner().getAction();
            paymentZoneUrls.put(PaidFeature.SIDE_MENU.getPhoenixZone(), action);
            // A plain substring test, so "membership" anywhere in the action counts, including in
            // a query string.
            if (action.contains("membership")) {
                paidUser = false;
            }
        } else {
            paymentZoneUrls.remove(PaidFeature.SIDE_MENU.getPhoenixZone());
        }

        if (bannerData.getMysettingsUpstatus() != null && !TextUtils.isEmpty(bannerData.getMysettingsUpstatus().getAction())) {
            String action = bannerData.getMysettingsUpstatus().getAction();
            paymentZoneUrls.put(PaidFeature.MY_SETTINGS.getPhoenixZone(), bannerData.getMysettingsUpstatus().getAction());
            if (action.contains("membership")) {
                paidUser = false;
            }
        } else {
            paymentZoneUrls.remove(PaidFeature.MY_SETTINGS.getPhoenixZone());
        }
        return paidUser;
    }


    /**
     * The map is updated by the same rule as the inline blocks above: a null banner or empty
     * action removes the zone.
     */
    private void updateZone(CommunicationBannerData communicationBannerData, PaidFeature feature) {
        if (communicationBannerData != null && !TextUtils.isEmpty(communicationBannerData.getAction()))
            paymentZoneUrls.put(feature.getPhoenixZone(), communicationBannerData.getAction());
        else
            paymentZoneUrls.remove(feature.getPhoenixZone());
    }

    /**
     * paymentAction must not be null, because contains is called on it.
     */
    protected String createPaymentUrl(String paymentAction) {
        String url = "";
        // Any occurrence of "http" skips the prefix. For example, "/pay/x" becomes the phoenix
        // domain plus "/pay/x", while an absolute URL is left as is.
        if (!paymentAction.contains("http"))
            url = application.getNetworkManager().getPhoenixDomain();

        paymentAction = url + paymentAction;
        // get mobile version of payment page
        paymentAction = paymentAction.replace("http://www.", "http://m.");
        paymentAction = paymentAction.replace("https://www.", "https://m.");
        return paymentAction;
    }

    /**
     * trackEvent payment actions
     */
    public void trackPaymentAction(TrackingGTMManager.Label label) {
        // The category and action are always PAYMENT and OPEN, and only the label varies.
        application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.PAYMENT, TrackingGTMManager.Action.OPEN, label);
    }

    public boolean isPaymentUrlExist(PaidFeature feature) {
        // Zone presence is tested, not URL validity.
        return paymentZoneUrls.get(feature.getPhoenixZone()) != null;
    }

    /**
     * Links each feature to the server zone string used as its key in paymentZoneUrls.
     */
    public enum PaidFeature {
        MAIL_COMPOSE("userprofile_uptowrite"),
        MAIL_READ("userprofile_uptoread"),
        CHAT_PRIVATE("userprofile_communbanner"),
        VIEW_BIG_PHOTO("userprofile_bigphoto"),
        SEARCH("search"),
        SIDE_MENU("sidebar_communbanner"),
        MY_SETTINGS("mysettings_upstatus"),
        LOOKING_FOR("userprofile_lookingfor"),
        WHO_LIKED_ME("who_liked_me"),
        SAFE_MODE("safe_mode_full"),

        PLAY_FULL_MEMBERSHIP("full_member"),
        PLAY_PROMOTE("top_in_like_gallery"),
        PLAY_SPECIAL_DELIVERY("special_delivery");

        private final String phoenixZone;

        PaidFeature(String phoenixZone) {
            this.phoenixZone = phoenixZone;
        }

        public String getPhoenixZone() {
            return phoenixZone;
        }
    }

    /**
     * Only the five profile, mail and search features are listed here.
     */
    protected void initFeatures() {
        paidFeatures = new ArrayList<>();
        paidFeatures.add(PaidFeature.MAIL_COMPOSE);
        paidFeatures.add(PaidFeature.MAIL_READ);
        paidFeatures.add(PaidFeature.CHAT_PRIVATE);
        paidFeatures.add(PaidFeature.VIEW_BIG_PHOTO);
        paidFeatures.add(PaidFeature.SEARCH);
    }

    public void showPaymentPage(String paymentAction, String userId) {
        String paymentUrl = createPaymentUrl(paymentAction);
        // The invocation place is always OTHER, whichever overload is used.
        application.getFragmentMediator().showPhoenixPaymentPage(paymentUrl, userId, PaymentFragmentWeb.InvocationPlace.OTHER);
    }

    public void showPaymentPage(String paymentAction) {
        showPaymentPage(paymentAction, null);
    }

    /**
     * Check isPaymentUrlExist first, because a missing zone yields null here and createPaymentUrl
     * would then fail on contains.
     */
    public void showPaymentPage(PaidFeature feature) {
        String paymentAction = paymentZoneUrls.get(feature.getPhoenixZone());
        showPaymentPage(paymentAction, null);
    }
    /**
     * Returns the raw stored action, not run through createPaymentUrl, or null when the zone is
     * absent.
     */
    public String getLookingForUrl() {
        return isPaymentUrlExist(PaidFeature.LOOKING_FOR) ? paymentZoneUrls.get(PaidFeature.LOOKING_FOR.getPhoenixZone()) : null;
    }

    public boolean isWhoLikedMeAvailable() {
        // True when the server sent no who-liked-me upsell. Goes through the application's
        // PaymentManager rather than this instance.
        return !application.getPaymentManager().isPaymentUrlExist(PaidFeature.WHO_LIKED_ME);
    }

    public boolean isSideBannerEnabled() {
        // Uses the non-short-circuit |, so both sides are always evaluated. The banner is enabled
        // for an unpaid user, or whenever a sidebar zone exists.
        return !application.getUserManager().getCurrentUser().getVCard().isPaid() | application.getPaymentManager().isPaymentUrlExist(PaidFeature.SIDE_MENU);
    }

}
