// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data.chatrooms;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RoomInfo {

    private String rid;
    private String title;
    private int usersCount;
}
