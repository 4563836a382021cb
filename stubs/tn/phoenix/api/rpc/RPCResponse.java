// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.rpc;

import lombok.Getter;
import lombok.Setter;

/** Wrapper of an RPC answer: the result with its status and data. */
@Getter
@Setter
public class RPCResponse<T> {

    private RPCResult<T> result;
}
