// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import lombok.Getter;
import lombok.Setter;

/** Something another member did to the signed-in member: a wink, a profile view, a like or a mail. */
@Getter
@Setter
public class ActivityData {

    public enum Type {
        WINK, VIEW, LIKE, MAIL
    }

    private String id;
    private Type type;
    private String userId;
    private long time;
    private boolean read;
}
