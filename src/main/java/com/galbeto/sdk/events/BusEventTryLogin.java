package com.galbeto.sdk.events;

import com.galbeto.sdk.model.LoginData;

/**
 * Event carrying the LoginData of a login attempt, kept by reference.
 */
public class BusEventTryLogin {

    private final LoginData loginData;

    public BusEventTryLogin(LoginData loginData) {
        this.loginData = loginData;
    }

    public LoginData getLoginData() {
        return loginData;
    }
}
