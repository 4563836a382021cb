/*
 * Fills in the base cyclic side banner's hooks with a single membership text resource and a
 * shows-per-cycle count of three.
 */
package com.pelvelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvelin.R;

public class SideBannerCyclic extends com.galbeto.sdk.ui.widget.banner.SideBannerCyclic {

    /**
     * The value getShowsPerCycle returns to the base banner.
     */
    private final int MEMBERSHIP_BANNERS_COUNT = 3;

    public SideBannerCyclic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getBannerTextId() {
        return R.string.left_menu_banner_membership_1;
    }

    @Override
    protected int getShowsPerCycle() {
        return MEMBERSHIP_BANNERS_COUNT;
    }
}
