// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import java.util.List;
import tn.phoenix.api.data.MailData;
import tn.phoenix.api.data.ServerResponse;

/** Reads one page of the mails between the signed-in member and another member, newest first. */
public class MessagesAction extends ServerAction<ServerResponse<List<MailData>>> {

    private final String userId;
    private final int offset;

    public MessagesAction(String userId, int offset) {
        this.userId = userId;
        this.offset = offset;
    }

    public String getUserId() {
        return userId;
    }

    public int getOffset() {
        return offset;
    }
}
