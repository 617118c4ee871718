/*
 * Loads two kinds of ads through the ads SDK: a native banner drawn into a layout the caller
 * supplies, and an exit interstitial. Every outcome of the interstitial leads to the same exit
 * path. Each ad reports back through a listener, so all view changes and the exit happen in
 * callbacks after loadAd returns.
 */
package app.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.solteto.linkmanager.Activitys.ExitActivity;

/**
 * Loads the footer banner and the exit interstitial. The card around a banner shows only once an
 * ad has loaded into it.
 */
public class AdManager {

    /**
     * Every exit interstitial uses this fixed placement, while banners take their placement from
     * the caller.
     */
    private static final String EXIT_PLACEMENT_ID = "exit_interstitial";

    public void loadNativeBanner(final Activity activity, final NativeAdLayout container,
                                 final CardView card, String placementId) {
        final NativeBannerAd ad = new NativeBannerAd(activity, placementId);
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                // Clears whatever an earlier load left in the container, so a second load replaces
                // the banner instead of adding another one.
                container.removeAllViews();
                container.addView(NativeBannerAdView.render(activity, ad,
                        NativeBannerAdView.Type.HEIGHT_100));
                card.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Ad failed, AdError error) {
                Log.d("AdManager", "No banner: " + error.getErrorMessage());
                // The card is hidden on failure, so an empty frame never takes up space where the
                // banner would be.
                card.setVisibility(View.GONE);
            }
        });
        ad.loadAd();
    }

    /**
     * The app exits through ExitActivity once the ad is closed, or right away when none loads.
     */
    public void showExitAd(final Activity activity, final Context context) {
        final InterstitialAd ad = new InterstitialAd(context, EXIT_PLACEMENT_ID);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                // The ad is shown as soon as it loads, and closing it reaches exit through
                // onInterstitialDismissed.
                ad.show();
            }

            @Override
            public void onError(Ad failed, AdError error) {
                exit(activity, context);
            }

            @Override
            public void onInterstitialDismissed(Ad dismissed) {
                exit(activity, context);
            }
        });
        ad.loadAd();
    }

    private void exit(Activity activity, Context context) {
        // Starts ExitActivity from the given context, then finishes the given activity so it
        // leaves the back stack.
        context.startActivity(new Intent(context, ExitActivity.class));
        activity.finish();
    }
}
