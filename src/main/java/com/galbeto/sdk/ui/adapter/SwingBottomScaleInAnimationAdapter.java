/*
 * Extends ListViewAnimations' AnimationAdapter around a BaseAdapter. The library asks getAnimators
 * for each newly shown row and plays the result with the delay and duration given here. The whole
 * row slides up into place while the child with the given id grows from half size.
 */
package com.galbeto.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * New rows swing in from the bottom while the part of the row with the given id (e.g. the chat
 * bubble) scales up from half its size.
 */
public class SwingBottomScaleInAnimationAdapter extends AnimationAdapter {

    private static final long ANIMATION_DELAY_MILLIS = 100;
    private static final long ANIMATION_DURATION_MILLIS = 300;
    private static final float SCALE_FROM = 0.5f;

    private final int scaledViewId;

    public SwingBottomScaleInAnimationAdapter(BaseAdapter baseAdapter, int scaledViewId) {
        super(baseAdapter);
        this.scaledViewId = scaledViewId;
    }

    @Override
    protected long getAnimationDelayMillis() {
        return ANIMATION_DELAY_MILLIS;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return ANIMATION_DURATION_MILLIS;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        View scaled = view.findViewById(scaledViewId);
        // When the row has no view with that id, the whole row scales.
        if (scaled == null) {
            scaled = view;
        }
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", parent.getMeasuredHeight() / 2f, 0),
                ObjectAnimator.ofFloat(scaled, "scaleX", SCALE_FROM, 1f),
                ObjectAnimator.ofFloat(scaled, "scaleY", SCALE_FROM, 1f)
        };
    }
}
