// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Signs out: ends the session. */
public class LogoutAction extends ServerAction<ServerResponse<Boolean>> {

    public LogoutAction() {
    }
}
