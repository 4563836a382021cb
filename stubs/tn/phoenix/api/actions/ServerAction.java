// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import lombok.Getter;
import lombok.Setter;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.server.StandInServer;

/**
 * A request to the server. execute() runs it at once against the stand-in server, which fills
 * the response or the exception.
 */
@Getter
@Setter
public abstract class ServerAction<R extends ServerResponse> {

    private Object tag;
    private R response;
    private Throwable exception;

    public boolean isSuccess() {
        return exception == null && response != null && response.getStatus() == ServerResponse.Status.SUCCESS;
    }

    public void execute() {
        response = null;
        exception = null;
        try {
            StandInServer.getInstance().execute(this);
        } catch (Exception e) {
            exception = e;
        }
    }
}
