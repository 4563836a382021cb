// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import java.util.List;
import tn.phoenix.api.data.ActivityData;
import tn.phoenix.api.data.ServerResponse;

/** Reads the activities (winks, profile views, likes, mails) others made for the signed-in member, newest first; optionally marks them read. */
public class ActivitiesAction extends ServerAction<ServerResponse<List<ActivityData>>> {

    private final boolean markAsRead;

    public ActivitiesAction(boolean markAsRead) {
        this.markAsRead = markAsRead;
    }

    public boolean isMarkAsRead() {
        return markAsRead;
    }
}
