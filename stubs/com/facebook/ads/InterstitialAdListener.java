// Stand-in for com.facebook.ads.InterstitialAdListener (Facebook Audience Network), which is not
// available to this build.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDismissed(Ad ad);
}
