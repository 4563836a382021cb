// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/** Saves the member's phone number for SMS features; the place tells where in the app it was asked. */
public class SmsAction extends ServerAction<ServerResponse<Boolean>> {

    public enum Place {
        CHAT, PROFILE, AFTER_LOGIN, AFTER_PAYMENT
    }

    private final String msisdn;
    private final Place place;

    public SmsAction(String msisdn, Place place) {
        this.msisdn = msisdn;
        this.place = place;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public Place getPlace() {
        return place;
    }
}
