/*
 * A side-menu banner that cycles the membership offer through numbered drawable and string
 * resources, moving one step each time the left menu is opened. A counter kept by the preference
 * manager goes up on every left-menu open. On close, updateBanner picks the next resource pair
 * from that counter, so the content changes while the menu is hidden. Unlike its parent, it
 * inflates one layout, then only updates its content and hides the container for EMPTY.
 * Payment-zone events are registered once the UI is built, and menu-state events on attach.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.manager.PreferenceManager;

public class SideBannerCyclic extends SideBanner {

    private TextView bannerText;
    private LinearLayout container;

    private PreferenceManager preferenceManager;

    private final int FIRST_BANNER_FILE_INDEX = 1;
    private final int MEMBERSHIP_BANNERS_COUNT = 5;

    private final int SHOWS_PER_BANNER = 1;
    private int showsPerCycle;

    public SideBannerCyclic(Context context) {
        super(context);
    }

    public SideBannerCyclic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBannerCyclic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        // init runs inside SideBanner's constructor, before this class's field initializers. The
        // fields it sets must therefore keep no initializer, or they would be reset after it
        // returns.
        showsPerCycle = getShowsPerCycle();
        application = (DatingApplication) context.getApplicationContext();
        preferenceManager = application.getPreferenceManager();
        if (application.getNetworkManager().isLoggedIn()) {
            initUI();
        }
        // A banner made before login is built by the BusEventLogin handler.
        application.getEventBus().register(this, BusEventLogin.class);
    }

    protected int getShowsPerCycle() {
        return MEMBERSHIP_BANNERS_COUNT;
    }

    @Override
    protected void initUI() {
        // Dropping the payment-zone registration before adding it again lets initUI run on every
        // login without adding to an earlier registration.
        application.getEventBus().unregister(this, BusEventPaymentZonesReceived.class);
        application.getEventBus().register(this, BusEventPaymentZonesReceived.class);
        removeAllViews();
        inflateBanner();
        updateBanner();
    }

    private void inflateBanner() {
        View v = inflate(getContext(), R.layout.section_sidemenu_banner, this);
        bannerText = (TextView) v.findViewById(R.id.banner_text);
        container = (LinearLayout) v.findViewById(R.id.banner_container_layout);
        updateBanner();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // SideBanner's onDetachedFromWindow removes this registration again.
        application.getEventBus().register(this, BusEventSideMenuStateChanged.class);
    }

    @Override
    public void onEvent(BusEventPaymentZonesReceived event) {
        updateBanner();
    }

    @Override
    public void onEvent(BusEventLogin event) {
        initUI();
    }

    public void onEvent(BusEventSideMenuStateChanged event) {
        if (event.getSideView() != null) {
            // Only the start-side drawer counts. An opening raises the counter, and a closing
            // refreshes the banner for the next opening.
            if (((DrawerLayout.LayoutParams) event.getSideView().getLayoutParams()).gravity == Gravity.START) { //LEFT
                if (event.hasOpenedMenu()) { // menu opened
                    preferenceManager.incLeftMenuBannerShowCounter(); // count every open
                } else {
                    updateBanner();
                }
            }
        }
    }

    private void updateBanner() {
        // Nothing to update until the banner has been inflated, for example before login.
        if (container == null) {
            return;
        }
        switch (getBannerType()) {
            case MEMBERSHIP:
                setBannerContent(getBannerBackgroundId(), getBannerTextId());
                setOnClickListener(membershipClickListener);
                break;
            case FEATURES:
                setBannerContent(R.drawable.bg_side_menu_banner_feature, R.string.left_menu_banner_feature);
                setOnClickListener(featuresClickListener);
                break;
            default:
                removeBanner();
                break;
        }
    }

    /**
     * backgroundId, textId by one number
     */

    private int getBannerBackgroundId() {
        // The resource is resolved by name at runtime, so the drawable and string sets must each
        // hold one entry for every index from 1 to showsPerCycle. A name that is not found
        // resolves to 0.
        return application.getResources().getIdentifier("bg_side_menu_banner_" + getBannerIndexNumber(), "drawable", application.getPackageName());
    }

    protected int getBannerTextId() {
        return application.getResources().getIdentifier("left_menu_banner_membership_" + getBannerIndexNumber(), "string", application.getPackageName());
    }

    private int getBannerIndexNumber() {
        int showCounter = preferenceManager.getLeftMenuBannerShowCounter();
        int showsInCurrentCycle = showCounter % showsPerCycle;
        // With showsPerCycle 5 and a counter of 7: 7 % 5 = 2, then 2 / 1 + 1 = 3, giving
        // bg_side_menu_banner_3 and left_menu_banner_membership_3. The index runs from 1 to 5 and
        // wraps.
        return showsInCurrentCycle / SHOWS_PER_BANNER + FIRST_BANNER_FILE_INDEX;
    }

    /**
     * Set Banner Content
     */

    private void setBannerContent(int backgroundId, int textId) {
        String text = application.getText(textId).toString();
        // The string is parsed as HTML, so it can carry markup.
        bannerText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        container.setBackgroundResource(backgroundId);
        container.setVisibility(View.VISIBLE);
    }

    private void removeBanner() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

}
