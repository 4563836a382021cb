package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCloseSideMenu;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.model.Gender;

/**
 * A side-menu banner that, for a logged-in user, offers either full membership or paid features
 * and opens the side-menu payment page when tapped. getBannerType chooses the banner from the
 * current user's paid flag and whether a side-menu payment URL exists, and initUI rebuilds the
 * children to match. The view registers on the application's event bus for login and payment-zone
 * events, each of which rebuilds the UI, and it unregisters when detached from the window.
 * SideBannerCyclic reuses the two protected click listeners.
 */
public class SideBanner extends RelativeLayout {

    protected DatingApplication application;

    /**
     * Field initializers run before the constructor body, so this listener exists before init and
     * initUI attach it. A tap tracks the action, closes the side menu through the bus and opens
     * the page, but only when a side-menu payment URL exists.
     */
    protected View.OnClickListener membershipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canShowPaymentPage()) {
                application.getPaymentManager().trackPaymentAction(TrackingGTMManager.Label.PAYMENT_LEFT_MENU_FULL_MEMBERSHIP);
                application.getEventBus().post(BusEventCloseSideMenu.getInstance());
                showPhoenixPaymentPage();
            }
        }
    };

    protected View.OnClickListener featuresClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The open event is tracked on every tap, before the URL check, unlike the payment
            // action, which is tracked only when the page opens.
            application.getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.PAYMENT, TrackingGTMManager.Action.OPEN,
                    TrackingGTMManager.Label.LEFT_MENU);

            if (canShowPaymentPage()) {
                application.getEventBus().post(BusEventCloseSideMenu.getInstance());
                showPhoenixPaymentPage();
                application.getPaymentManager().trackPaymentAction(TrackingGTMManager.Label.PAYMENT_LEFT_MENU_FEATURES);
            }
        }
    };

    protected enum BannerType {MEMBERSHIP, FEATURES, EMPTY}

    public SideBanner(Context context) {
        super(context);
        init(context);
    }

    public SideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        // Before login the view stays empty, and the BusEventLogin handler builds it later.
        if (application.getNetworkManager().isLoggedIn()) {
            initUI();
        }
        application.getEventBus().register(this, BusEventPaymentZonesReceived.class, BusEventLogin.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every bus registration of this view, a subclass's included, so a banner gone with
        // its screen is no longer kept and called by the application's bus.
        application.getEventBus().unregister(this);
    }

    protected void initUI() {
        removeAllViews();
        // EMPTY has no case, so after removeAllViews the view is left with no children.
        switch (getBannerType()) {
            case MEMBERSHIP:
                inflateMembershipBanner();
                break;

            case FEATURES:
                inflateFeaturesBanner();
                break;
        }
    }

    protected void inflateMembershipBanner() {
        View v = inflate(getContext(), R.layout.banner_membership, this);
        setOnClickListener(membershipClickListener);

        int resId;
        // Male users get the male selector, and any other gender value gets the female one.
        Gender gender = application.getUserManager().getCurrentUser().getVCard().getGender();
        if (gender.equals(Gender.MALE)) {
            resId = R.drawable.bg_banner_payment_page_male_selector;
        } else {
            resId = R.drawable.bg_banner_payment_page_female_selector;
        }
        setBackgroundImage(v, resId);
    }

    protected void inflateFeaturesBanner() {
        View v = inflate(getContext(), R.layout.banner_buy_features, this);
        setOnClickListener(featuresClickListener);

        int resId;
        Gender gender = application.getUserManager().getCurrentUser().getVCard().getGender();
        if (gender.equals(Gender.MALE)) {
            resId = R.drawable.bg_banner_buy_features_male_selector;
        } else {
            resId = R.drawable.bg_banner_buy_features_female_selector;
        }
        setBackgroundImage(v, resId);
    }

    private void setBackgroundImage(View v, int resId) {
        ImageView bannerBackground = (ImageView) v.findViewById(R.id.banner_background);
        bannerBackground.setImageResource(resId);
    }

    public void onEvent(BusEventPaymentZonesReceived event) {
        initUI();
    }

    public void onEvent(BusEventLogin event) {
        initUI();
    }

    private boolean canShowPaymentPage() {
        // This is the same side-menu URL check that getBannerType uses to choose FEATURES.
        return application.getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU);
    }

    private void showPhoenixPaymentPage() {
        application.getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.SIDE_MENU);
    }

    protected BannerType getBannerType() {
        // An unpaid user always gets the membership banner, whether or not a payment URL exists. A
        // paid user gets features only when the side-menu URL exists, and EMPTY otherwise.
        if (!application.getUserManager().getCurrentUser().getVCard().isPaid()) {
            return BannerType.MEMBERSHIP;
        }

        if (application.getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU)) {
            return BannerType.FEATURES;
        }

        return BannerType.EMPTY;
    }
}
