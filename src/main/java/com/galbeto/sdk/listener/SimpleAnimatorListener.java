/*
 * Gives the four nineoldandroids animator callbacks empty bodies. An override needs no super call,
 * because nothing happens in the base methods.
 */
package com.galbeto.sdk.listener;

import com.nineoldandroids.animation.Animator;

/**
 * Empty implementation of every callback, so a subclass overrides only the ones it needs.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
