// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions.reportUser;

import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;

/** Reports a member, changes the reason of an earlier report, or cancels it. */
public class ReportUserAction extends ServerAction<ServerResponse<Boolean>> {

    public enum Mode {
        REPORT, CHANGE, CANCEL
    }

    private final String userId;
    private final String reasonId;
    private final String otherReasonText;
    private final Mode mode;

    public ReportUserAction(String userId, String reasonId, String otherReasonText, Mode mode) {
        this.userId = userId;
        this.reasonId = reasonId;
        this.otherReasonText = otherReasonText;
        this.mode = mode;
    }

    public String getUserId() {
        return userId;
    }

    public String getReasonId() {
        return reasonId;
    }

    public String getOtherReasonText() {
        return otherReasonText;
    }

    public Mode getMode() {
        return mode;
    }
}
