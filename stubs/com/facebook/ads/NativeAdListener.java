// Stand-in for com.facebook.ads.NativeAdListener (Facebook Audience Network), which is not
// available to this build.
package com.facebook.ads;

public interface NativeAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);
}
