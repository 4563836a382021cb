// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Records that the signed-in member viewed a profile (the viewed member gets a visitor). */
public class TrackProfileViewAction extends ServerAction<ServerResponse<Boolean>> {

    private final String userId;

    public TrackProfileViewAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
