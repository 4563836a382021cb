// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

/** SMS features: where in the app an SMS request was started. */
public class SmsAction {

    public enum Place {
        CHAT, PROFILE, AFTER_LOGIN, AFTER_PAYMENT
    }
}
