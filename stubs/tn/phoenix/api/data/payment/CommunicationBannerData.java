// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data.payment;

import lombok.Getter;
import lombok.Setter;

/** A payment banner: its action is the payment page path, empty when no banner is shown. */
@Getter
@Setter
public class CommunicationBannerData {

    private String action;

    public CommunicationBannerData() {
    }

    public CommunicationBannerData(String action) {
        this.action = action;
    }
}
