// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Records an install of the app. */
public class TrackInstallAction extends ServerAction<ServerResponse<Boolean>> {

    private final String referrer;

    public TrackInstallAction(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }
}
