/*
 * Builds two actions around the app's store page. One is a dialog whose Rate button opens the
 * listing in a store app, with the web page as fallback. The other is a share sheet that sends the
 * web link as plain text.
 */
package app.links;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Rating and sharing both point at the app's store page.
 */
public class RateDialog {

    /**
     * The package name is appended to this prefix, so for a package p the link is the prefix
     * followed by p.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void showRateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Enjoying the app? Please take a moment to rate it.");
        // Back or a tap outside closes the dialog without any choice being made.
        builder.setCancelable(true);
        builder.setPositiveButton("Rate", (dialog, which) -> {
            // The dialog is dismissed before the store is opened.
            dialog.dismiss();
            String appPackageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                // No store app: the same page over https
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(STORE_URL + appPackageName)));
            }
        });
        builder.setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        // The chooser has no title, and the user picks the target app each time.
        activity.startActivity(Intent.createChooser(share, null));
    }
}
