// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import java.util.Map;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ServerResponse;

/** Changes fields of the own profile (keys: login, description, location, gender, lookingFor, birthday, password, postcode, and the profile properties by name: ABOUT_HEIGHT, ...). */
public class EditProfileAction extends ServerAction<ServerResponse<Profile>> {

    private final Map<String, String> fields;

    public EditProfileAction(Map<String, String> fields) {
        this.fields = fields;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
