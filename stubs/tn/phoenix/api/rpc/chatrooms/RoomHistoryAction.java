// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import java.util.List;
import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.rpc.RPCAction;

/** Reads the messages said in a room, oldest first. */
public class RoomHistoryAction extends RPCAction<List<SendRoomMessageResult>> {

    private final String roomId;

    public RoomHistoryAction(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
