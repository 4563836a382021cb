// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Skips a member in the like-or-not gallery. */
public class SkipUserLikeAction extends ServerAction<ServerResponse<Boolean>> {

    private final String userId;

    public SkipUserLikeAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
