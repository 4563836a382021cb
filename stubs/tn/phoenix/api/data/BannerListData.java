// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Remarketing banners for one zone: image and the link each opens. */
@Getter
@Setter
public class BannerListData {

    @Getter
    @Setter
    public static class Banner {
        private String imageUrl;
        private String url;
    }

    private int zone;
    private List<Banner> banners = new ArrayList<Banner>();
}
