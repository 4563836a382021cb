// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import java.util.List;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.User;

/** Lists the signed-in member's favourites. */
public class FavouritesAction extends ServerAction<ServerResponse<List<User>>> {

    public FavouritesAction() {
    }
}
