/*
 * Reports whether there is a network, by asking ConnectivityManager for the active network's info
 * and checking that it is connected.
 */
package app.links;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ads, the remote config fetch and the browser all need a network, so this is also the app's
 * connectivity check.
 */
public class AdEligibility {

    public boolean isEligible(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give null here, and either one reads
        // as not eligible.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
