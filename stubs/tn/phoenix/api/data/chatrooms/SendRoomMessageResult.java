// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data.chatrooms;

import lombok.Getter;
import lombok.Setter;

/** A message said in a chat room (the SendMessageAction answer, and an entry of the room history). */
@Getter
@Setter
public class SendRoomMessageResult {

    private String id;
    private String roomId;
    private String senderId;
    private String body;
    private long time;
}
