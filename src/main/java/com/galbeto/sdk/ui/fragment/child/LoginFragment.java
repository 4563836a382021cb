/*
 * Inflates the login layout, but the parent AuthFragment wires its fields, reached through
 * getParentFragment. The fragment also adds the social sign-in buttons from BaseSocialFragment. It
 * must be a child of AuthFragment.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.fragment.AuthFragment;
import com.galbeto.sdk.ui.fragment.BaseSocialFragment;

/**
 * The login form inside AuthFragment. AuthFragment wires the fields (initUI) and runs the login.
 */
public class LoginFragment extends BaseSocialFragment {

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs once the activity exists, so the inflated layout and the parent are both in
        // place.
        initUI();
    }

    @Override
    public void initUI() {
        getAuthFragment().initUI();
        initFacebookButton();
        initGooglePlusButton();
    }

    protected void showRestorePassword() {
        getAuthFragment().showRestorePasswordFragment();
    }

    private AuthFragment getAuthFragment() {
        // Throws ClassCastException if the parent is not an AuthFragment.
        return (AuthFragment) getParentFragment();
    }
}
