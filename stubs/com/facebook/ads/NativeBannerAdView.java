// Stand-in for com.facebook.ads.NativeBannerAdView (Facebook Audience Network), which is not
// available to this build. render gives a plain placeholder: a text naming the placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100(100);

        private final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad placeholder: " + ad.getPlacementId());
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setMinHeight(Math.round(type.heightDp
                * context.getResources().getDisplayMetrics().density));
        return placeholder;
    }
}
