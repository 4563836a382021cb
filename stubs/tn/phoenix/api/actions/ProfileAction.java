// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ServerResponse;

/** Reads a profile: another member's by id, or the own one when the id is empty. */
public class ProfileAction extends ServerAction<ServerResponse<Profile>> {

    private final String userId;

    public ProfileAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    private boolean redirectFunnel;

    public boolean isRedirectFunnel() {
        return redirectFunnel;
    }

    public void setRedirectFunnel(boolean redirectFunnel) {
        this.redirectFunnel = redirectFunnel;
    }
}
