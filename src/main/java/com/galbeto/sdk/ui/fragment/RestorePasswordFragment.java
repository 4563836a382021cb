/*
 * Lets a user request a password reset for an email address and shows the server's answer as a
 * toast. initUI wires the restore button and, when the layout has one, the back button once the
 * view exists. onStart fetches the network manager and registers for PasswordReminderAction
 * replies, and onStop unregisters them, so replies are handled only while started. A restore click
 * sends the typed text if it is non-empty, otherwise it shows a prompt. The IContentFragment
 * callbacks do nothing, and content is always reported as shown.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.NetworkManager;

import tn.phoenix.api.actions.PasswordReminderAction;

public class RestorePasswordFragment extends Fragment implements IContentFragment {
	
    protected Button btnRestore;
    private EditText etEmail;
    
    private NetworkManager networkManager;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_retrieve_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        DatingApplication application = (DatingApplication) getActivity().getApplication();
        // Kept in a field because onStop needs it to unregister.
        networkManager = application.getNetworkManager();
        networkManager.registerServerAction(this, PasswordReminderAction.class);
    }
    
    /**
     * initializes ui components
     */
    protected void initUI() {
        etEmail = (EditText) getView().findViewById(R.id.etEmail);
        btnRestore = (Button) getView().findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(onRestoreClickListener);
        
        View backIcon = getView().findViewById(R.id.btn_back);
        if (backIcon != null) { // back button is present only in some layouts
            backIcon.setOnClickListener(onBackClickListener);
        }
    }
    
    private View.OnClickListener onRestoreClickListener = new View.OnClickListener() {

        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            // The click handler fetches its own network manager rather than using the field set in
            // onStart.
            DatingApplication application = (DatingApplication) RestorePasswordFragment.this.getActivity().getApplication();
            NetworkManager networkManager = application.getNetworkManager();

            // Only emptiness is checked, so any non-empty text, even spaces, is sent as the email.
            if (etEmail != null && etEmail.length() > 0) {
                String emailStr = etEmail.getText().toString();
                networkManager.requestRestorePassword(emailStr);
            } else {
                showMessage(R.string.notification_email_only);
            }
            
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    
    private void showMessage(final int stringId) {
        final String message = getString(stringId);
        showMessage(message);
    }
    
    private void showMessage(final String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void onServerAction(PasswordReminderAction action) {
        String message = null;
        
        // The message is taken in this order: the success data's message, then the exception's
        // message, then the first message in the response meta.
        if (action.isSuccess()) {
            message = action.getResponse().getData().getMessage();
        } else if (action.getException() != null) {
            message = action.getException().getMessage();
        } else {
            message = action.getResponse().getMeta().getFirstMessage();
        }
        
        showMessage(message);
    }
    
    @Override
    public void showContent() {
    }
    
    public void hideContent() {
    }
    
    @Override
    public boolean isContentShown() {
        // Always true, since the content is never hidden.
        return true;
    }
    
    @Override
    public void onStop() {
        networkManager.unregisterServerActions(this);
        super.onStop();
    }

}
