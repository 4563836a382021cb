// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Meta block of a server response: messages for the member and extra described values. */
@Getter
@Setter
public class Meta {

    private List<String> messages = new ArrayList<String>();
    private HashMap<String, String[]> description;

    public String getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }
}
