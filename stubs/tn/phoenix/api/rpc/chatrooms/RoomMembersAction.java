// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import java.util.List;
import tn.phoenix.api.rpc.RPCAction;

/** Lists the ids of the members in a room. */
public class RoomMembersAction extends RPCAction<List<String>> {

    private final String roomId;

    public RoomMembersAction(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
