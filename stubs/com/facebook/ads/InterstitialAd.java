// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network), which is not
// available to this build. No network: loadAd reports the ad as loaded right away, or NO_FILL
// when the placement id is empty; show displays nothing and reports the ad dismissed.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The context is not used here; the real ad uses it to open its full-screen display.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        loaded = !TextUtils.isEmpty(placementId);
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    /** Returns false when no ad was loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
