/*
 * Keeps one title view inside the container given to initActivity. Each changeActionBarTitle call
 * removes the previous title view, inflates a new one from an ActionBarContainer, inserts it as
 * the first child and fades it in over 200 ms. Calls made before initActivity do nothing.
 */
package com.galbeto.sdk.ui.animation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.ui.activity.MainActivity;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Swaps the title shown in the action bar's container, fading the new one in.
 */
public class ActionBarAnimator {

    private static final int FADE_DURATION = 200;

    private ViewGroup container;
    private LayoutInflater inflater;
    private View titleView;

    public void initActivity(ViewGroup container, MainActivity activity) {
        this.container = container;
        this.inflater = LayoutInflater.from(activity);
        // A new container starts with none of our views in it, so the next change removes nothing
        // from it.
        titleView = null;
    }

    public void changeActionBarTitle(ActionBarContainer actionBarContainer) {
        if (container == null) {
            return;
        }
        if (titleView != null) {
            // Only the view added here is removed, so other children of the container stay.
            container.removeView(titleView);
        }
        titleView = actionBarContainer.createView(inflater, container);
        container.addView(titleView, 0);
        ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f).setDuration(FADE_DURATION).start();
    }
}
