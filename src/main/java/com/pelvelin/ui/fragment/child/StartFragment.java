/*
 * Adds nothing: all behaviour is inherited from the SDK start screen.
 */
package com.pelvelin.ui.fragment.child;

/**
 * The pelvelin start screen; it shows the SDK start screen as it is.
 */
public class StartFragment extends com.galbeto.sdk.ui.fragment.child.StartFragment {

    public StartFragment() {
    }
}
