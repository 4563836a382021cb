// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import lombok.Getter;
import lombok.Setter;

/** A mail between two members. */
@Getter
@Setter
public class MailData {

    private String id;
    private String senderId;
    private String recipientId;
    private String subject;
    private String body;
    private long time;
    private boolean read;
}
