// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions.reportUser;

import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ReportReasonsData;
import tn.phoenix.api.data.ServerResponse;

/** Reads the report reasons, and whether the member was already reported. */
public class GetReportUserReasonsAction extends ServerAction<ServerResponse<ReportReasonsData>> {

    private final String userId;

    public GetReportUserReasonsAction(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
