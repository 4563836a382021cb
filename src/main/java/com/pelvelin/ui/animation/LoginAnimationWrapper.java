/*
 * Slides the login screen's two texts and its logo into place before login: the top text comes in
 * from the right, the bottom text from the left and the logo from above. animateBeforeLogin builds
 * an AnimatorSet that plays all three together after a delay, and keeps it in the inherited
 * beforeLoginAnimationSet field. Each helper moves its view off screen at once and returns a
 * decelerating animator that brings the offset back to zero.
 */
package com.pelvelin.ui.animation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelvelin.R;
import com.galbeto.sdk.ui.animation.BaseLoginAnimationWrapper;
import com.galbeto.sdk.util.Utils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class LoginAnimationWrapper extends BaseLoginAnimationWrapper {

    /**
     * Both values are milliseconds: each slide takes 750, and the whole set starts 500 after
     * start() is called.
     */
    private final int ANIMATION_DURATION_IN = 750;
    private final int ANIMATION_START_DELAY = 500;

    public LoginAnimationWrapper(View mainView) {
        super(mainView);
    }

    @Override
    public void animateBeforeLogin() {
        beforeLoginAnimationSet = new AnimatorSet();
        beforeLoginAnimationSet.playTogether(createBeforeLoginTextTopAnimation(), createBeforeLoginTextBottomAnimation(),
                createBeforeLoginLogoAnimation());
        beforeLoginAnimationSet.setStartDelay(ANIMATION_START_DELAY);
        beforeLoginAnimationSet.start();
    }

    private ValueAnimator createBeforeLoginTextTopAnimation() {
        View text = rootView.findViewById(R.id.login_animation_text_top);
        int screenWidth = Utils.getScreenWidth(context);
        ValueAnimator anim = ObjectAnimator.ofFloat(text, "translationX", screenWidth, 0);
        // The start offset is applied right away so the view stays off screen during the start
        // delay instead of showing in its final spot.
        ViewHelper.setTranslationX(text, screenWidth);
        anim.setDuration(ANIMATION_DURATION_IN);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private ValueAnimator createBeforeLoginTextBottomAnimation() {
        View text = rootView.findViewById(R.id.login_animation_text_bottom);
        int screenWidth = Utils.getScreenWidth(context);
        ValueAnimator anim = ObjectAnimator.ofFloat(text, "translationX", -screenWidth, 0);
        ViewHelper.setTranslationX(text, -screenWidth);
        anim.setDuration(ANIMATION_DURATION_IN);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private ValueAnimator createBeforeLoginLogoAnimation() {
        View logo = rootView.findViewById(R.id.login_animation_logo);
        int screenHeight = Utils.getScreenHeight(context);
        ValueAnimator anim = ObjectAnimator.ofFloat(logo, "translationY", -screenHeight, 0);
        ViewHelper.setTranslationY(logo, -screenHeight);
        anim.setDuration(ANIMATION_DURATION_IN);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }
}
