/*
 * Gives registration screens the registration data passed in their arguments, and a back-press
 * hook that declines the press by default.
 */
package com.galbeto.sdk.ui.fragment;

import android.support.v4.app.Fragment;

import com.galbeto.sdk.model.RegistrationData;

/**
 * Base of the registration screens shown inside AuthFragment. The auth screen hands over data
 * already entered (for example from a social sign-in) as a RegistrationData argument.
 */
public abstract class BaseRegistrationFragment extends Fragment {

    /**
     * The data passed in the arguments under RegistrationData's class name, or null.
     */
    protected RegistrationData getRegistrationData() {
        // The data is found only if the sender stored it under RegistrationData.class.getName().
        return getArguments() != null ? getArguments().getParcelable(RegistrationData.class.getName()) : null;
    }

    /**
     * @return true when the screen handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }
}
