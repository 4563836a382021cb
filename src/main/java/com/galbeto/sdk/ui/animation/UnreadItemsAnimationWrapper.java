/*
 * Drives a TextView from an unread count; the view starts hidden. updateMessagesCount sets the
 * pluralized text and, when the view becomes visible, slides it down over 300 ms from one view
 * height above its place. setPluralsResId has to be called before the first positive count,
 * because the text is read from that resource.
 */
package com.galbeto.sdk.ui.animation;

import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * A clickable notice of unread items: it slides in showing the count when there are some and
 * hides when there are none.
 */
public class UnreadItemsAnimationWrapper {

    private static final int DURATION = 300;

    private final TextView textView;
    private int pluralsResId;
    private int count;

    public UnreadItemsAnimationWrapper(TextView textView, View.OnClickListener clickListener) {
        this.textView = textView;
        textView.setOnClickListener(clickListener);
        textView.setVisibility(View.GONE);
    }

    public void setPluralsResId(int pluralsResId) {
        this.pluralsResId = pluralsResId;
    }

    public void updateMessagesCount(int newCount) {
        if (newCount > 0) {
            textView.setText(textView.getResources().getQuantityString(pluralsResId, newCount, newCount));
            // The slide plays only when the view turns visible; going from 3 to 5 while it is
            // shown just changes the text.
            if (count == 0 || textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
                // The start offset is set before the animator starts, so the view is not drawn at
                // its final place first. If the view has never been laid out, its height is 0 and
                // it appears without sliding.
                ViewHelper.setTranslationY(textView, -textView.getHeight());
                ObjectAnimator.ofFloat(textView, "translationY", -textView.getHeight(), 0).setDuration(DURATION).start();
            }
        } else {
            // Zero or negative counts hide the view with no animation.
            textView.setVisibility(View.GONE);
        }
        count = newCount;
    }
}
