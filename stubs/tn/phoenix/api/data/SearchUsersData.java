// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import tn.phoenix.api.data.payment.BehaviourBannerData;

/** SearchAction answer: one page of found members. */
@Getter
@Setter
public class SearchUsersData {

    private List<User> users = new ArrayList<User>();
    private BehaviourBannerData behaviourBanner;
}
