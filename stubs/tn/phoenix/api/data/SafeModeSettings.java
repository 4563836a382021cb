// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import lombok.Getter;
import lombok.Setter;

/** Safe mode (hiding explicit profiles) of the member: whether it can be chosen, and its level. */
@Getter
@Setter
public class SafeModeSettings {

    private boolean available;
    private int mode;
}
