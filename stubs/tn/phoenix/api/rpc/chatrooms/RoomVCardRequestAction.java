// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import java.util.List;
import tn.phoenix.api.data.User;
import tn.phoenix.api.rpc.RPCAction;

/** Reads the members with these ids. */
public class RoomVCardRequestAction extends RPCAction<List<User>> {

    private final List<String> ids;

    public RoomVCardRequestAction(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }
}
