// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.MailData;
import tn.phoenix.api.data.ServerResponse;

/** Sends a mail to another member. */
public class SendMailAction extends ServerAction<ServerResponse<MailData>> {

    private final String recipientId;
    private final String subject;
    private final String body;

    public SendMailAction(String recipientId, String subject, String body) {
        this.recipientId = recipientId;
        this.subject = subject;
        this.body = body;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
