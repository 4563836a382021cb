// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import java.util.List;
import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.rpc.RPCAction;

/** Lists the chat rooms. */
public class RoomsListAction extends RPCAction<List<RoomInfo>> {

    public RoomsListAction() {
    }
}
