package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.manager.TrackingGTMManager;

/**
 * An upgrade banner for the who-liked-me screen, hidden at creation and shown by refresh only
 * while the payment manager reports the feature as not available. Its button opens the
 * who-liked-me payment page and tracks the tap, under the same check.
 */
public class WhoLikedMeBanner extends LinearLayout {

    private DatingApplication application;

    public WhoLikedMeBanner(Context context) {
        super(context);
        init(context);
    }

    public WhoLikedMeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WhoLikedMeBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        // The banner is hidden from the start and appears only after refresh finds the feature
        // unavailable.
        hideBanner();
        initUI();
        setBackgroundResource(R.color.WhoLikedMe_Banner_BG);
    }

    private void initUI() {
        View v = inflate(getContext(), R.layout.section_who_liked_me_banner, this);

        View upgradeButton = v.findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canShowPaymentPage()) {
                    application.getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.WHO_LIKED_ME);
                    application.getPaymentManager().trackPaymentAction(TrackingGTMManager.Label.PAYMENT_FROM_WHO_LIKED_ME);
                }
            }
        });
    }

    public boolean canShowPaymentPage() {
        // Returns true while who-liked-me is not available. Both the button and refresh rely on
        // this to offer payment only while the feature is unavailable.
        return !application.getPaymentManager().isWhoLikedMeAvailable();
    }


    public void showBanner() {
        setVisibility(VISIBLE);
    }


    public void hideBanner() {
        setVisibility(GONE);
    }

    public void refresh() {
        if (canShowPaymentPage()) {
            showBanner();
        } else {
            hideBanner();
        }
    }
}
