// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RPCResult<T> {

    public enum Status {
        SUCCESS, ERROR
    }

    private Status status;
    private T data;
}
