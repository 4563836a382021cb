/*
 * Holds the app's UI animations in one place: action-bar title changes, the before- and
 * after-login animations, and showing or hiding a view. getInstance lazily creates a single base
 * AnimationManager. Subclasses customise it by overriding the protected factory methods and
 * isAnimatedLoginAvailable. Action-bar calls are forwarded to the animator built in the
 * constructor. The login animation runs only when isAnimatedLoginAvailable returns true, and its
 * wrapper is built on first use from the root view passed at that time.
 */
package com.galbeto.sdk.manager;

import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.animation.ActionBarAnimator;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.ui.animation.BaseLoginAnimationWrapper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

public class AnimationManager {
    private static AnimationManager instance;
    
    public static AnimationManager getInstance() {
        if (instance == null) {
            instance = new AnimationManager();
        }
        return instance;
    }

    protected ActionBarAnimator actionBarAnimator;
    protected BaseLoginAnimationWrapper loginAnimationWrapper;

    /**
     * createActionBarAnimator runs from the constructor, so an override runs before its subclass's
     * own field initialisers and sees those fields unset.
     */
    protected AnimationManager() {
        actionBarAnimator = createActionBarAnimator();
    }

    protected ActionBarAnimator createActionBarAnimator() {
        return new ActionBarAnimator();
    }

    public void initActivity(ViewGroup container, MainActivity activity) {
        actionBarAnimator.initActivity(container, activity);
    }

    /**
     * Final, so subclasses change login behaviour only through isAnimatedLoginAvailable and
     * createLoginAnimationWrapper.
     */
    public final void animateAfterLogin(final View root, final Animator.AnimatorListener loginAnimationListener) {
        if (isAnimatedLoginAvailable()) {
            initLoginAnimationWrapper(root);
            loginAnimationWrapper.animateAfterLogin(loginAnimationListener);
        }
    }

    /**
     * Override this method according to your client setup
     *
     * @return whether this client supports login animations
     */
    public boolean isAnimatedLoginAvailable() {
        // With the default false, neither login method reaches createLoginAnimationWrapper, whose
        // base version throws.
        return false;
    }

    public final void animateBeforeLogin(final View root) {
        if (isAnimatedLoginAvailable()) {
            initLoginAnimationWrapper(root);
            loginAnimationWrapper.animateBeforeLogin();
        }
    }

    /**
     * Creates the login animation wrapper on first use.
     */
    private void initLoginAnimationWrapper(View root) {
        // Built once; later calls reuse the wrapper made from the first root, even if a different
        // root view is passed.
        if (loginAnimationWrapper == null) {
            loginAnimationWrapper = createLoginAnimationWrapper(root);
        }
    }

    protected BaseLoginAnimationWrapper createLoginAnimationWrapper(View root) {
        throw new IllegalStateException("Override this method to create login animation");
    }

    public void hideViewOnLikeOrNot(final View root) {
        showHideViewOnLikeOrNot(root, false);
    }

    public void showViewOnLikeOrNot(final View root) {
        showHideViewOnLikeOrNot(root, true);
    }

    private void showHideViewOnLikeOrNot(final View root, final boolean show) {
        // Showing makes the view visible before the animator is loaded, so it appears from the
        // first frame of the show animation.
        if (show) {
            root.setVisibility(View.VISIBLE);
        }

        int animResource = show ? R.anim.show_lon_view : R.anim.hide_lon_view;
        Animator animator = AnimatorInflater.loadAnimator(root.getContext(), animResource);
        animator.setTarget(root);
        animator.start();
        animator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Both directions force visibility at start, so hiding a view that was already
                // invisible still plays the hide animation on screen.
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide path ends invisible; INVISIBLE rather than GONE keeps the view's
                // layout space reserved.
                if (!show)
                    root.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Forwards to the animator created in the constructor, so it uses whatever
     * createActionBarAnimator returned.
     */
    public void changeActionBarTitle(ActionBarContainer container) {
        actionBarAnimator.changeActionBarTitle(container);
    }
}
