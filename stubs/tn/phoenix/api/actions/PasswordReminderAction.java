// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.PasswordReminderData;
import tn.phoenix.api.data.ServerResponse;

/** Sends a password reminder to a known e-mail. */
public class PasswordReminderAction extends ServerAction<ServerResponse<PasswordReminderData>> {

    private final String email;

    public PasswordReminderAction(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
