// Stand-in for com.facebook.ads.NativeBannerAd (Facebook Audience Network), which is not
// available to this build. No network: loadAd reports a placeholder ad as loaded right away, or
// NO_FILL when the placement id is empty. NativeBannerAdView.render draws the placeholder.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

public class NativeBannerAd implements Ad {

    private final String placementId;
    private NativeAdListener listener;

    /**
     * The context is not used here; the real ad keeps it for loading and rendering.
     */
    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            listener.onError(this, AdError.NO_FILL);
        } else {
            listener.onAdLoaded(this);
        }
    }
}
