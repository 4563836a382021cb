// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.rpc.RPCAction;

/** Says a message in a chat room. */
public class SendMessageAction extends RPCAction<SendRoomMessageResult> {

    private final String roomId;
    private final String text;

    public SendMessageAction(String roomId, String text) {
        this.roomId = roomId;
        this.text = text;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getText() {
        return text;
    }
}
