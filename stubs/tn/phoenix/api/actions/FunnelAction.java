// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Asks where the member goes after the funnel screens. */
public class FunnelAction extends ServerAction<ServerResponse<Boolean>> {

    public FunnelAction() {
    }

    private boolean redirectToStart;

    public boolean isRedirectToStart() {
        return redirectToStart;
    }

    public void setRedirectToStart(boolean redirectToStart) {
        this.redirectToStart = redirectToStart;
    }
}
