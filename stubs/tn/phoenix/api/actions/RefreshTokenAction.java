// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Ends the current session token and issues a new one for the same member; the data is the new session id. */
public class RefreshTokenAction extends ServerAction<ServerResponse<String>> {

    public RefreshTokenAction() {
    }
}
