/*
 * Shows a single-line field prefilled with the current member's screen name and a save button that
 * sends the trimmed name under the login key through requestEditProfile. When the inherited flow
 * reports the edit done, onProfileEdited asks for the current user's info again so the new name is
 * fetched back from the server.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the member's screen name on the server; on success the own profile is fetched again
 * and the screen closes.
 */
public class ChangeScreenNameFragment extends EditProfileSettingFragment {

    private EditText screenNameInput;

    public static Fragment newInstance() {
        return new ChangeScreenNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (DatingApplication) getActivity().getApplication();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque, and it takes its own taps: the settings list stays under this screen in the same frame.
        root.setBackgroundResource(R.color.background_material_light);
        root.setClickable(true);
        screenNameInput = new EditText(getActivity());
        screenNameInput.setHint(R.string.screen_name_hint);
        screenNameInput.setSingleLine(true);
        // No current user or no vCard leaves the field empty instead of failing.
        User user = application.getUserManager().getCurrentUser();
        if (user != null && user.getVCard() != null) {
            screenNameInput.setText(user.getVCard().getScreenName());
        }
        Button save = new Button(getActivity());
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so blank or space-only input sends nothing; "  abc " is sent as "abc".
                String screenName = screenNameInput.getText().toString().trim();
                if (!TextUtils.isEmpty(screenName)) {
                    Map<String, String> fields = new HashMap<String, String>();
                    fields.put("login", screenName);
                    application.getNetworkManager().requestEditProfile(fields);
                }
            }
        });
        root.addView(screenNameInput);
        root.addView(save);
        return root;
    }

    @Override
    protected void onProfileEdited() {
        application.getNetworkManager().requestCurrentUserInfo(false);
    }
}
