// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/** GetReportUserReasonsAction answer: the reasons, and the one already chosen for this member. */
@Getter
@Setter
public class ReportReasonsData {

    private boolean alreadyReported;
    private ArrayList<Property> reasonList = new ArrayList<Property>();
    private int chosenReasonId;
}
