// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc;


/** Sends a wink to a member. */
public class SendWinkAction extends RPCAction<Boolean> {

    private final String userId;

    public SendWinkAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
