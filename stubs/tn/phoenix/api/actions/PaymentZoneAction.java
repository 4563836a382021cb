// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.payment.PaymentZoneData;

/** Reads the payment banners for the signed-in member. */
public class PaymentZoneAction extends ServerAction<ServerResponse<PaymentZoneData>> {

    public PaymentZoneAction() {
    }
}
