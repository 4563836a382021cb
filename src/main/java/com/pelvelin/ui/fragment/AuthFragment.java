/*
 * Supplies the auth screen's child fragments: a new LoginFragment on every call, and a
 * StartFragment that reuses any one already registered under START_FRAGMENT_TAG.
 */
package com.pelvelin.ui.fragment;

import com.pelvelin.ui.fragment.child.LoginFragment;
import com.pelvelin.ui.fragment.child.StartFragment;

public class AuthFragment extends com.galbeto.sdk.ui.fragment.AuthFragment {

    @Override
    protected LoginFragment getLoginFragment() {
        return new LoginFragment();
    }

    @Override
    protected StartFragment getStartFragment() {
        StartFragment startFragment = (StartFragment) fragmentManager.findFragmentByTag(START_FRAGMENT_TAG);
        // A new StartFragment is built only when the fragment manager holds none with that tag.
        if (startFragment == null) {
            startFragment = new StartFragment();
        }
        return startFragment;
    }
}
