// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Signs in with e-mail or screen name and password; the data is the session id. */
public class LoginAction extends ServerAction<ServerResponse<String>> {

    private final String login;
    private final String password;

    public LoginAction(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
