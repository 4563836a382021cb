// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc;

import lombok.Getter;
import lombok.Setter;
import tn.phoenix.api.server.StandInServer;

/**
 * A remote call over the chat socket. execute() runs it at once against the stand-in server,
 * which fills the response (also on failure, with status ERROR) or the exception.
 */
@Getter
@Setter
public abstract class RPCAction<T> {

    private Object tag;
    private RPCResponse<T> response;
    private Throwable exception;

    public boolean isSuccess() {
        return exception == null && response != null && response.getResult() != null
                && response.getResult().getStatus() == RPCResult.Status.SUCCESS;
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
