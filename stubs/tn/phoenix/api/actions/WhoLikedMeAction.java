// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import java.util.List;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.User;

/** Lists the members who liked the signed-in member. */
public class WhoLikedMeAction extends ServerAction<ServerResponse<List<User>>> {

    public WhoLikedMeAction() {
    }
}
