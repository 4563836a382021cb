/*
 * Uses RegistrationFragment unchanged, adding only the public no-argument constructor that
 * fragment re-creation needs.
 */
package com.galbeto.sdk.ui.fragment;

import com.galbeto.sdk.ui.fragment.child.RegistrationFragment;

/**
 * Registration on a single screen: every field of the registration form at once.
 */
public class OneStepRegistrationFragment extends RegistrationFragment {

    public OneStepRegistrationFragment() {
    }
}
