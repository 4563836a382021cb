// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Adds a member to the signed-in member's favourites. */
public class AddFavouriteAction extends ServerAction<ServerResponse<Boolean>> {

    private final String userId;

    public AddFavouriteAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
