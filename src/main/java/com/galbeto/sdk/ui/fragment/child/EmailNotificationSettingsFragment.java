/*
 * Supplies the preferences name under which NotificationSettingsFragment keeps the email switches.
 * All layout and storage happen in the base class.
 */
package com.galbeto.sdk.ui.fragment.child;

/**
 * Which kinds of email notifications the member wants; each switch is kept on this device as soon
 * as it changes.
 */
public class EmailNotificationSettingsFragment extends NotificationSettingsFragment {

    private static final String PREFERENCES_NAME = "email_notification_settings";

    @Override
    protected String getPreferencesName() {
        return PREFERENCES_NAME;
    }
}
