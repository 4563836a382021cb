// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Creates a member and signs in; the data is the session id. */
public class RegistrationAction extends ServerAction<ServerResponse<String>> {

    private final String email;
    private final String password;
    private final String login;
    private final String gender;
    private final String lookingFor;
    private final long birthday;
    private final String location;

    public RegistrationAction(String email, String password, String login, String gender, String lookingFor, long birthday, String location) {
        this.email = email;
        this.password = password;
        this.login = login;
        this.gender = gender;
        this.lookingFor = lookingFor;
        this.birthday = birthday;
        this.location = location;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getLogin() {
        return login;
    }

    public String getGender() {
        return gender;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getLocation() {
        return location;
    }
}
