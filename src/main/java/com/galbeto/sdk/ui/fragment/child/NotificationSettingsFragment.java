/*
 * Builds one checkbox per entry of KEYS and TITLES in code, each backed by a boolean under its key
 * in the SharedPreferences the subclass names. Every switch starts on when its key has never been
 * stored. Nothing is saved on leaving the screen; each change is written at once.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;

/**
 * Which kinds of notifications of one channel the member wants; each switch is kept on this device,
 * in the channel's preferences, as soon as it changes.
 */
public abstract class NotificationSettingsFragment extends Fragment {

    /**
     * KEYS and TITLES are parallel. The switch at index i uses KEYS[i] as its preference key and
     * TITLES[i] as its label, so both arrays must keep the same length and order.
     */
    private static final String[] KEYS = {"messages", "winks", "visitors", "likes"};
    private static final int[] TITLES = {R.string.notification_messages, R.string.notification_winks,
            R.string.notification_visitors, R.string.notification_likes};

    /**
     * @return the name of the shared preferences the switches are kept in
     */
    protected abstract String getPreferencesName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened once per view. Every checkbox listener below captures this instance.
        final SharedPreferences preferences = getActivity().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque, and it takes its own taps: the settings list stays under this screen in the same frame.
        root.setBackgroundResource(R.color.background_material_light);
        root.setClickable(true);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(TITLES[i]);
            // Defaults to true, so a key that was never written reads as on and a new install has
            // every kind enabled.
            checkBox.setChecked(preferences.getBoolean(key, true));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // apply updates the in-memory value at once and writes it to disk in the
                    // background, so a reopened screen reads the new value.
                    preferences.edit().putBoolean(key, isChecked).apply();
                }
            });
            root.addView(checkBox);
        }
        return root;
    }
}
