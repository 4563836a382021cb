/*
 * Sends a profile change and reacts to the server's answer. The network manager delivers
 * EditProfileAction results to onServerAction only between onStart and onStop. On success the
 * subclass hook runs first, then a toast is shown and the back stack is popped. On failure only
 * the shared error dialog appears, and the screen stays open.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;

import tn.phoenix.api.actions.EditProfileAction;

/**
 * A settings screen that changes part of the member's profile through EditProfileAction. While
 * started it listens for the result: on success the subclass applies it, the member is told and
 * the screen closes; on failure the default error is shown. Subclasses set application in
 * onCreateView.
 */
public abstract class EditProfileSettingFragment extends Fragment {

    /**
     * Not assigned here. onStart and onStop read it, so it must be set before the fragment starts.
     */
    protected DatingApplication application;

    @Override
    public void onStart() {
        super.onStart();
        application.getNetworkManager().registerServerAction(this, EditProfileAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.getNetworkManager().unregisterServerActions(this);
    }

    public void onServerAction(EditProfileAction action) {
        if (action.isSuccess()) {
            onProfileEdited();
            // The toast uses the application as its context, so it does not depend on the fragment
            // still being attached.
            Toast.makeText(application, R.string.settings_saved, Toast.LENGTH_SHORT).show();
            // The back stack is only popped while the fragment is added. A detached screen is left
            // as it is.
            if (isAdded()) {
                getFragmentManager().popBackStack();
            }
        } else {
            application.getDialogHelper().showDefaultError();
        }
    }

    /**
     * Called when the server accepted the change, before the screen closes.
     */
    protected abstract void onProfileEdited();
}
