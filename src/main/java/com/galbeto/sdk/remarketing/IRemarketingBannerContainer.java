/*
 * Callback target that RemarketingManager hands a zone's banner result to.
 */
package com.galbeto.sdk.remarketing;

import tn.phoenix.api.data.BannerListData;

/**
 * Receives the banners requested from RemarketingManager.
 */
public interface IRemarketingBannerContainer {

    void bindBannerData(BannerListData bannerData);
}
