/*
 * Image view that shows remarketing banners from a BannerListData, moving through the list on
 * successive binds. Tapping it opens the shown banner's link in an external activity.
 * bindBannerData is the only entry point, and a null or empty list hides the view and removes the
 * click listener.
 */
package com.galbeto.sdk.remarketing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.util.Debug;
import com.nostra13.universalimageloader.core.ImageLoader;

import tn.phoenix.api.data.BannerListData;

/**
 * Shows one remarketing banner: its image, and a tap opens its link. Hidden while there is no
 * banner.
 */
public class BannerImageView extends ImageView {

    private static final String TAG = "BannerImageView";

    /**
     * Counts the binds that found banners and only ever grows; taken modulo the list size, it
     * picks which banner to show, so each bind moves on to the next entry.
     */
    private int shownCount;

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With several banners, each bind shows the next one.
     */
    public void bindBannerData(BannerListData bannerData) {
        if (bannerData == null || bannerData.getBanners().isEmpty()) {
            setVisibility(View.GONE);
            setOnClickListener(null);
            return;
        }
        // Example: with three banners, binds at shownCount 0, 1, 2, 3 show entries 0, 1, 2, 0;
        // because of the post-increment, the first bind shows the first banner.
        final BannerListData.Banner banner = bannerData.getBanners().get(shownCount++ % bannerData.getBanners().size());
        setVisibility(View.VISIBLE);
        // Without an initialised ImageLoader the view is still made visible, but it keeps whatever
        // drawable it already had.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(banner.getImageUrl(), this);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                // NEW_TASK is needed because getContext() need not be an Activity, and starting an
                // activity from any other context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Debug.logE(TAG, "No activity for banner link " + banner.getUrl(), e);
                }
            }
        });
    }
}
