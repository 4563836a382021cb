/*
 * Application subclass that answers the SDK's factory calls with the app's own parts. It supplies
 * a list-style left menu, the app's fragment mediator, and an animation manager that always offers
 * the animated login with the app's own wrapper.
 */
package com.pelvelin;

import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.manager.AnimationManager;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.manager.ListLeftMenuManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.animation.BaseLoginAnimationWrapper;
import com.pelvelin.ui.PelvelinFragmentMediator;
import com.pelvelin.ui.animation.LoginAnimationWrapper;

/**
 * The app's application class: joins the SDK to the app's own screens, left menu and login
 * animation.
 */
public class PelvelinApplication extends DatingApplication {

    /**
     * Created on the first getAnimationManager call and returned on every later one.
     */
    private AnimationManager animationManager;

    @Override
    protected BaseLeftMenuManager createLeftMenuManager() {
        // A new menu manager bound to this application is made on each call.
        return new ListLeftMenuManager(this);
    }

    @Override
    protected FragmentMediator createFragmentMediator() {
        return new PelvelinFragmentMediator(this);
    }

    @Override
    public AnimationManager getAnimationManager() {
        if (animationManager == null) {
            animationManager = new AnimationManager() {
                @Override
                public boolean isAnimatedLoginAvailable() {
                    return true;
                }

                @Override
                protected BaseLoginAnimationWrapper createLoginAnimationWrapper(View root) {
                    // Each call builds a new wrapper around the given root view.
                    return new LoginAnimationWrapper(root);
                }
            };
        }
        return animationManager;
    }
}
