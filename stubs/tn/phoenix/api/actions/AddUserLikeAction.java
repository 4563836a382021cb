// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Likes a member in the like-or-not gallery; the data is true when the like makes a match. */
public class AddUserLikeAction extends ServerAction<ServerResponse<Boolean>> {

    private final String userId;

    public AddUserLikeAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
