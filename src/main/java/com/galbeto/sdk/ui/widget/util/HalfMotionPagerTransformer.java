/*
 * A page moving off to the left fades linearly and is pushed back by half of its travel; all other
 * pages keep full alpha and no translation.
 */
package com.galbeto.sdk.ui.widget.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left moves at half speed and fades out, so the next page slides over
 * it. Pages on the right scroll normally.
 */
public class HalfMotionPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(1f);
            page.setTranslationX(0);
        } else if (position < 0) {
            // At position -0.5, alpha is 0.5 and the translation is a quarter of the width, so the
            // page has moved only half as far as it scrolled.
            page.setAlpha(1 + position);
            page.setTranslationX(-position * page.getWidth() / 2f);
        } else {
            page.setAlpha(1f);
            page.setTranslationX(0);
        }
    }
}
