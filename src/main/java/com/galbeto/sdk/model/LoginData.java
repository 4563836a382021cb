/*
 * Immutable credentials; isValid is the only logic, and it checks just the two values sent to the
 * server.
 */
package com.galbeto.sdk.model;

import android.text.TextUtils;

/**
 * Credentials of one login: the e-mail or phone the member typed, the login sent to the server
 * and the password.
 */
public class LoginData {

    private String emailOrPhone;
    private String login;
    private String password;

    public LoginData(String emailOrPhone, String login, String password) {
        this.emailOrPhone = emailOrPhone;
        this.login = login;
        this.password = password;
    }

    public String getEmailOrPhone() {
        return emailOrPhone;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return false when the login or the password is empty
     */
    public boolean isValid() {
        // emailOrPhone is not checked. TextUtils.isEmpty treats null and "" as empty, so a login
        // of "" or a null password gives false, while a login of one space passes.
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }
}
