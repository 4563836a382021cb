/*
 * Watches every touch that passes through the drawer layout and detects a horizontal fling. It
 * posts the fling's direction to the application event bus. Detection is paused while any drawer
 * is open, and it stops when the bus sends a listening-state event with false. The view registers
 * for that event only while it is attached to a window. In the layout editor there is no bus, so
 * nothing is posted or received.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventGestureDetected;

import de.greenrobot.event.EventBus;

/**
 * The main activity's DrawerLayout. It watches the touches that pass through it and posts
 * BusEventGestureDetected for a horizontal fling (RIGHT: the finger moved to the right). Screens
 * that use horizontal swipes themselves switch the detection off with
 * BusEventChangeGestureDrawerListeningState(false).
 */
public class GestureDrawerLayout extends DrawerLayout {

    /**
     * Both limits are in dp and are multiplied by the screen density in the gesture test.
     */
    private static final int MIN_FLING_DISTANCE_DP = 80;
    private static final int MIN_FLING_VELOCITY_DP = 200;

    private GestureDetector gestureDetector;
    /**
     * Starts true; changed only by onEvent from the bus.
     */
    private boolean listening = true;
    private EventBus eventBus;

    public GestureDrawerLayout(Context context) {
        super(context);
        init();
    }

    public GestureDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final float density = getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Checked because the detector can report a fling without its start event.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Horizontal travel must exceed twice the vertical travel, and both the distance
                // and the speed must pass their limits. At density 2 the limits are 160 px and 400
                // px/s, so dx 200 with dy 90 passes, since 200 is more than 180.
                if (Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(dx) > MIN_FLING_DISTANCE_DP * density
                        && Math.abs(velocityX) > MIN_FLING_VELOCITY_DP * density) {
                    // A positive dx, meaning the finger moved right, posts RIGHT.
                    postGesture(dx > 0 ? BusEventGestureDetected.GestureType.RIGHT : BusEventGestureDetected.GestureType.LEFT);
                    return true;
                }
                return false;
            }
        });
        // The layout editor has no DatingApplication, so the bus is left null there.
        if (!isInEditMode()) {
            eventBus = ((DatingApplication) getContext().getApplicationContext()).getEventBus();
        }
    }

    private void postGesture(BusEventGestureDetected.GestureType type) {
        if (eventBus != null) {
            eventBus.post(new BusEventGestureDetected(type));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only observes: the touch goes on to the children and the drawers as usual.
        if (listening && !isDrawerOpenAny()) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isDrawerOpenAny() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawerView(getChildAt(i)) && isDrawerOpen(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Children with a gravity are taken as drawers and the rest as content.
     */
    private boolean isDrawerView(android.view.View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity != 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventBus != null) {
            // Registered on attach and unregistered on detach, so a detached view gets no events.
            eventBus.register(this, BusEventChangeGestureDrawerListeningState.class);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (eventBus != null) {
            eventBus.unregister(this, BusEventChangeGestureDrawerListeningState.class);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Called by the bus on its thread of delivery; it only flips the flag read in
     * dispatchTouchEvent.
     */
    public void onEvent(BusEventChangeGestureDrawerListeningState event) {
        listening = event.isListening();
    }
}
