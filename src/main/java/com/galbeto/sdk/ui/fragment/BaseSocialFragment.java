/*
 * Lets sign-in screens remove their social sign-in buttons by id from the inflated view; building
 * the rest of the screen through initUI() is left to subclasses.
 */
package com.galbeto.sdk.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galbeto.sdk.R;

/**
 * A sign-in screen that may offer Facebook and Google+ buttons. Neither sign-in service is served
 * in this build (FacebookManager and GooglePlusManager never sign anybody in), so the buttons,
 * where a layout has them, are hidden. The subclass calls initUI() itself.
 */
public abstract class BaseSocialFragment extends Fragment {

    public abstract void initUI();

    protected void initFacebookButton() {
        hideButton(R.id.social_login_facebook);
    }

    protected void initGooglePlusButton() {
        hideButton(R.id.social_login_google_plus);
    }

    private void hideButton(int id) {
        // Before a view exists, or when the layout lacks the id, nothing happens, so these calls
        // may be made on layouts without the button.
        View button = getView() != null ? getView().findViewById(id) : null;
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }
}
