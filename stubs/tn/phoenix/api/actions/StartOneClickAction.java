// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Starts a one-click purchase. */
public class StartOneClickAction extends ServerAction<ServerResponse<Boolean>> {

    public StartOneClickAction() {
    }
}
