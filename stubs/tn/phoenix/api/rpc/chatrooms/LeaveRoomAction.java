// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import tn.phoenix.api.rpc.RPCAction;

/** Leaves a chat room. */
public class LeaveRoomAction extends RPCAction<Boolean> {

    private final String roomId;

    public LeaveRoomAction(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
