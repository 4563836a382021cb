/*
 * Builds three password fields and a save button in code; save checks that the new password is not
 * empty and matches the repeat, then sends the new and current passwords through
 * requestEditProfile. The typed password is kept in newPassword so that, when the inherited flow
 * calls onProfileEdited after the edit is accepted, the saved login data can be rewritten with it.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.LoginData;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the member's password on the server, which checks the current one. The new password is
 * typed twice; on success the saved login data gets it too and the screen closes.
 */
public class ChangePasswordFragment extends EditProfileSettingFragment {

    private EditText currentInput;
    private EditText passwordInput;
    private EditText repeatInput;
    /**
     * Set only when a request is sent; while null, onProfileEdited leaves the saved login alone.
     */
    private String newPassword;

    public static Fragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // application is an inherited field and must be set here before any handler below runs.
        application = (DatingApplication) getActivity().getApplication();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque, and it takes its own taps: the settings list stays under this screen in the same frame.
        root.setBackgroundResource(R.color.background_material_light);
        root.setClickable(true);
        currentInput = addPasswordInput(root, R.string.password_current_hint);
        passwordInput = addPasswordInput(root, R.string.password_new_hint);
        repeatInput = addPasswordInput(root, R.string.password_repeat_hint);
        Button save = new Button(getActivity());
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // An empty new password and a mismatch give the same toast; the current password
                // is not checked here but sent as typed, even when empty.
                if (TextUtils.isEmpty(password) || !password.equals(repeatInput.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.passwords_do_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    // Kept before the request so onProfileEdited can reach it when the reply
                    // arrives.
                    newPassword = password;
                    Map<String, String> fields = new HashMap<String, String>();
                    fields.put("password", password);
                    fields.put("currentPassword", currentInput.getText().toString());
                    application.getNetworkManager().requestEditProfile(fields);
                }
            }
        });
        root.addView(save);
        return root;
    }

    private EditText addPasswordInput(LinearLayout root, int hintId) {
        EditText input = new EditText(getActivity());
        input.setHint(hintId);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(input);
        return input;
    }

    @Override
    protected void onProfileEdited() {
        LoginData saved = application.getPreferenceManager().getLoginData();
        // Without saved login data nothing is written; the email-or-phone and login are copied
        // over and only the password changes.
        if (saved != null && newPassword != null) {
            application.getPreferenceManager().setLoginData(new LoginData(saved.getEmailOrPhone(), saved.getLogin(), newPassword));
        }
    }
}
