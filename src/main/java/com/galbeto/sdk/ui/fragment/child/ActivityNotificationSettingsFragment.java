/*
 * Gives the inherited notification settings screen its own preferences file name, so these
 * switches are stored apart from any other screen built on the same base.
 */
package com.galbeto.sdk.ui.fragment.child;

/**
 * Which kinds of activity notifications the member wants; each switch is kept on this device as soon
 * as it changes.
 */
public class ActivityNotificationSettingsFragment extends NotificationSettingsFragment {

    private static final String PREFERENCES_NAME = "activity_notification_settings";

    @Override
    protected String getPreferencesName() {
        return PREFERENCES_NAME;
    }
}
