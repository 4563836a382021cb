/*
 * Shifts the first child of each page against the scroll by half the page width times the
 * position, leaving the page itself in place; pages at or beyond one page away get their own
 * translation reset.
 */
package com.galbeto.sdk.ui.widget.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page content moves at half the scroll speed, so the page slides over a slower picture.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float PARALLAX_FACTOR = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position <= -1 || position >= 1) {
            page.setTranslationX(0);
            return;
        }
        if (page instanceof android.view.ViewGroup && ((android.view.ViewGroup) page).getChildCount() > 0) {
            View content = ((android.view.ViewGroup) page).getChildAt(0);
            // At position 0.5 (half off to the right), the content shifts left by a quarter of the
            // width.
            content.setTranslationX(-position * width * PARALLAX_FACTOR);
        }
    }
}
