/*
 * Keeps one flag for the intended state and animates the view's X or Y translation, chosen by the
 * direction, over 300 ms. Hiding animates to an off-screen offset and only then sets GONE. Showing
 * makes the view VISIBLE, jumps it to the hidden offset and animates it to zero. The offset is
 * measured at call time from the sizes of the view and the root view, so a view hidden on start
 * waits for the first layout before it is moved.
 */
package com.galbeto.sdk.ui.widget.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Slides a view out of sight towards its direction and back. A hidden view is also GONE, so it
 * takes no touches.
 */
public class ViewTranslateHelper {

    private static final long DURATION = 300;

    private final ViewTranslateFactory.Direction direction;
    private final View view;
    /**
     * The intended state is set before any animation runs, so it may differ from what is on screen
     * during an animation.
     */
    private boolean viewVisible = true;

    ViewTranslateHelper(ViewTranslateFactory.Direction direction, final View view, boolean hiddenOnStart) {
        this.direction = direction;
        this.view = view;
        if (hiddenOnStart) {
            viewVisible = false;
            view.setVisibility(View.GONE);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once, so the offset is applied only after the first layout, when
                    // sizes are known.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Skipped if showView was called before that layout.
                    if (!viewVisible) {
                        setOffset(hiddenOffset());
                    }
                }
            });
        }
    }

    public boolean isViewVisible() {
        return viewVisible;
    }

    public void showView() {
        viewVisible = true;
        view.setVisibility(View.VISIBLE);
        // Starts from off screen even when the view is already visible, so every show slides in.
        setOffset(hiddenOffset());
        animateTo(0, null);
    }

    public void hideView() {
        viewVisible = false;
        animateTo(hiddenOffset(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A show that starts during the hide animation sets viewVisible, so the view is
                // not made GONE under it.
                if (!viewVisible) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean isHorizontal() {
        return direction == ViewTranslateFactory.Direction.LEFT || direction == ViewTranslateFactory.Direction.RIGHT;
    }

    private float hiddenOffset() {
        // The larger of the view's size and the root view's size is used, so even a small view
        // clears the window. Example: a view 200 high in a root 1280 high gets -1280 for TOP.
        View parent = view.getRootView();
        switch (direction) {
            case LEFT:
                return -Math.max(view.getWidth(), parent.getWidth());
            case RIGHT:
                return Math.max(view.getWidth(), parent.getWidth());
            case TOP:
                return -Math.max(view.getHeight(), parent.getHeight());
            default:
                return Math.max(view.getHeight(), parent.getHeight());
        }
    }

    private void setOffset(float offset) {
        if (isHorizontal()) {
            ViewHelper.setTranslationX(view, offset);
        } else {
            ViewHelper.setTranslationY(view, offset);
        }
    }

    private void animateTo(float offset, Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(view).setDuration(DURATION).setListener(listener);
        if (isHorizontal()) {
            animator.translationX(offset);
        } else {
            animator.translationY(offset);
        }
    }
}
