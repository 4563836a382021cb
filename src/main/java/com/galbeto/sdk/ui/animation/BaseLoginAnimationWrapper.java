/*
 * Subclasses build and start the pre-login animation and may keep it in beforeLoginAnimationSet.
 * animateAfterLogin ends that set if it is still running, then fades rootView from opaque to
 * transparent over 500 ms.
 */
package com.galbeto.sdk.ui.animation;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The login screen's animations: subclasses build the one played while the login runs; after
 * the login the screen fades out and the listener is told when it is gone.
 */
public abstract class BaseLoginAnimationWrapper {

    private static final int AFTER_LOGIN_DURATION = 500;

    protected View rootView;
    protected Context context;
    protected AnimatorSet beforeLoginAnimationSet;

    public BaseLoginAnimationWrapper(View mainView) {
        rootView = mainView;
        context = mainView.getContext();
    }

    public abstract void animateBeforeLogin();

    public void animateAfterLogin(Animator.AnimatorListener listener) {
        if (beforeLoginAnimationSet != null && beforeLoginAnimationSet.isRunning()) {
            // end() jumps the set to its final values, so it stops changing the views before the
            // fade starts.
            beforeLoginAnimationSet.end();
        }
        Animator fadeOut = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f).setDuration(AFTER_LOGIN_DURATION);
        // With a null listener nobody is told when the fade finishes.
        if (listener != null) {
            fadeOut.addListener(listener);
        }
        fadeOut.start();
    }
}
