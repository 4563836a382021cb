/*
 * ViewPager that catches IllegalArgumentException from its own touch handling and reports the
 * event as unhandled, so the exception does not propagate.
 */
package com.galbeto.sdk.ui.widget.touchgallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of zoomable photos. A zoomed ZoomableImageView keeps the touches for panning (it asks
 * its parents not to intercept); the pager ignores the pointer errors that two-finger gestures
 * can raise inside ViewPager.
 */
public class ZoomGalleryViewPager extends ViewPager {

    public ZoomGalleryViewPager(Context context) {
        super(context);
    }

    public ZoomGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // When such an exception occurs, the event counts as not intercepted, so the child
            // keeps receiving the gesture.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
