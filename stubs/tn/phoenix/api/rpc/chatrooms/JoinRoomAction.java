// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import java.util.Map;
import tn.phoenix.api.rpc.RPCAction;

/** Joins a chat room; the data holds the room's "title" and "body" (its topic). */
public class JoinRoomAction extends RPCAction<Map<String, String>> {

    private final String roomId;

    public JoinRoomAction(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
