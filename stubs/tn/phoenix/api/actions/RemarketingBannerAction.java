// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.ServerResponse;

/** Reads the remarketing banners of a zone. */
public class RemarketingBannerAction extends ServerAction<ServerResponse<BannerListData>> {

    private final int zone;

    public RemarketingBannerAction(int zone, String userId) {
        this.zone = zone;
    }

    public int getZone() {
        return zone;
    }
}
