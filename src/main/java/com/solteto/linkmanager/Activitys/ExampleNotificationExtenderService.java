/*
 * Hooks into OneSignal's notification processing. For each received notification, it displays the
 * notification with an extender that sets the builder's accent color, and logs the resulting
 * Android notification id.
 */
package com.solteto.linkmanager.Activitys;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

/**
 * This class lets you get and override options before displaying the notification
  */
public class ExampleNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {

        OverrideSettings overrideSettings = new OverrideSettings();
        // The extender changes the builder before display; the color int comes from parsing the
        // hex string in base 16 and taking its int value.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Sets the notification color
                builder.setColor(new BigInteger("FF0000FF", 16).intValue());

                return builder;
            }
        };

        // displayNotification shows the notification with the override and returns a result that
        // holds the id logged here.
        Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(overrideSettings).androidNotificationId);

        // Returning true after displayNotification tells the library that this service has handled
        // display itself.
        return true;
    }
}
