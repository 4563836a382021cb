// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc.chatrooms;

import tn.phoenix.api.rpc.RPCAction;

/** Leaves every chat room. */
public class QuitRoomsAction extends RPCAction<Boolean> {

    public QuitRoomsAction() {
    }
}
