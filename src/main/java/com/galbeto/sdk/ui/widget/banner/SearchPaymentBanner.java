/*
 * A vertical banner offering payment from search, built from one layout that holds a banner and a
 * footer view. refresh shows the banner only while the search manager has a non-empty payment
 * action. The button sends that action to the payment manager and records the tap. On every
 * measure the view takes its parent's inner width, and when the footer is enabled its height
 * follows the bottom menu.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.TrackingGTMManager;

public class SearchPaymentBanner extends LinearLayout {

    private DatingApplication application;
    private final String text;
    private View footerView;
    private View bannerView;
    private boolean isFooterViewEnabled;


    public SearchPaymentBanner(DatingApplication application, String text) {
        super(application);
        this.application = application;
        setOrientation(LinearLayout.VERTICAL);
        this.text = text;
        // init inflates the layout into this view, so calling it again would add a second copy.
        init();
    }

    public void init() {
        View v = inflate(getContext(), R.layout.footer_payment_banner, this);
        footerView = v.findViewById(R.id.footer_view);
        bannerView = v.findViewById(R.id.payment_banner);
        TextView textView = (TextView) v.findViewById(R.id.payment_banner_text);
        textView.setText(text);
        v.findViewById(R.id.payment_banner_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getPaymentManager().showPaymentPage(application.getSearchManager().getSearchPaymentAction());
                application.getPaymentManager().trackPaymentAction(TrackingGTMManager.Label.PAYMENT_FROM_SEARCH);
            }
        });
    }


    private void showBanner() {
        bannerView.setVisibility(VISIBLE);
    }


    private void hideBanner() {
        bannerView.setVisibility(GONE);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        View parent = (View) getParent();
        if (parent != null) {
            // The exact width is the parent's width less its horizontal padding; for example, 1080
            // with 16 on each side gives 1048. With no parent the width stays 0.
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }

        if (isFooterViewEnabled) {
            ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
            // This is set before super.onMeasure so that this pass measures the footer at the new
            // height: the bottom menu's height, or 0 while that menu is hidden.
            layoutParams.height = getBottomMenuHeight();
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }


    public boolean isFooterBannerVisible() {
        return bannerView.getVisibility() == VISIBLE;
    }

    public void refresh() {
        String paymentAction = application.getSearchManager().getSearchPaymentAction();
        // A null or empty action hides the banner, because the button would have no action to
        // open.
        if (!TextUtils.isEmpty(paymentAction)) {
            showBanner();
        } else {
            hideBanner();
        }
    }


    public void setFooterViewEnabled(boolean isFooterViewEnabled) {
        this.isFooterViewEnabled = isFooterViewEnabled;
    }

    private int getBottomMenuHeight() {
        int height = application.getFragmentMediator().getBottomMenuHeight();
        if (!application.getFragmentMediator().isBottomMenuVisible()) {
            height = 0;
        }

        return height;
    }

}
