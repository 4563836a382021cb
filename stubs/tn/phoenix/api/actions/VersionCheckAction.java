// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Checks the app version; the data is true when an update is needed. */
public class VersionCheckAction extends ServerAction<ServerResponse<Boolean>> {

    private final int versionCode;

    public VersionCheckAction(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
