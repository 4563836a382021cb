// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import lombok.Getter;
import lombok.Setter;
import tn.phoenix.api.data.payment.BehaviourBannerData;

/** A member's full profile: the ProfileAction answer. The own profile also carries counters and dictionaries. */
@Getter
@Setter
public class Profile extends User {

    public static class ActivityCounters {
        public int mail;
    }

    private String email;
    private String postcode;
    /** The own phone number for SMS chats. */
    private String msisdn;
    private ActivityCounters activityCounters;
    private ProfilePropertyDictionaries dictionaries;
    private SafeModeSettings safeModeSettings;
    private BehaviourBannerData behaviourBanner;
    private boolean paid;
    private boolean reported;
    /** Whether the member can be reached by SMS chat (a paid feature). */
    private boolean smsChatAvailable;
}
