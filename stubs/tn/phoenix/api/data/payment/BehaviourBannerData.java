// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data.payment;

import lombok.Getter;
import lombok.Setter;

/** Payment banners per place in the app. */
@Getter
@Setter
public class BehaviourBannerData {

    private CommunicationBannerData userprofileCommunbanner;
    private CommunicationBannerData userprofileUptowrite;
    private CommunicationBannerData userprofileUptoread;
    private CommunicationBannerData userprofileBigphoto;
    private CommunicationBannerData searchBanner;
    private CommunicationBannerData userprofileLookingfor;
    private CommunicationBannerData whoLikedMeBanner;
    private CommunicationBannerData safeModeBanner;
    private CommunicationBannerData playFullMembershipBanner;
    private CommunicationBannerData playPromoteBanner;
    private CommunicationBannerData playOutOfRunBanner;
    private CommunicationBannerData sidebarCommunbanner;
    private CommunicationBannerData mysettingsUpstatus;
    private CommunicationBannerData freeMessagesBanner;
}
