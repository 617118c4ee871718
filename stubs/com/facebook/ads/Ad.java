// Stand-in for com.facebook.ads.Ad (Facebook Audience Network), which is not available to this
// build: what the stand-in ads have in common.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    void loadAd();
}
