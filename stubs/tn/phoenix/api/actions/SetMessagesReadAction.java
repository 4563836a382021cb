// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Marks the mails from a member to the signed-in member as read; the data is how many changed. */
public class SetMessagesReadAction extends ServerAction<ServerResponse<Integer>> {

    private final String userId;

    public SetMessagesReadAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
