/*
 * Overrides three factory methods of the SDK mediator so that the auth screen, the search screen
 * and the bottom menu are the app's own fragment classes. Every call returns a new fragment, and
 * all other behaviour comes from FragmentMediator.
 */
package com.pelvelin.ui;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.fragment.BaseBottomMenuFragment;
import com.galbeto.sdk.ui.fragment.BaseContentFragment;
import com.galbeto.sdk.ui.fragment.BaseFragment;
import com.pelvelin.ui.fragment.AuthFragment;
import com.pelvelin.ui.fragment.BottomMenuNavigation;
import com.pelvelin.ui.fragment.SearchFragmentMain;

/**
 * Shows the pelvelin screens in place of the SDK ones where the app has its own.
 */
public class PelvelinFragmentMediator extends FragmentMediator {

    /**
     * The application goes straight to the base class.
     */
    public PelvelinFragmentMediator(DatingApplication application) {
        super(application);
    }

    @Override
    protected BaseFragment createAuthFragment() {
        return new AuthFragment();
    }

    @Override
    protected BaseContentFragment createSearchFragment() {
        return new SearchFragmentMain();
    }

    @Override
    protected BaseBottomMenuFragment createBottomMenuNavigation() {
        return new BottomMenuNavigation();
    }
}
