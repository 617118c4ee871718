package com.solteto.linkmanager.Activitys;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.d1;
import com.onesignal.z;

import java.math.BigInteger;

/**
 * This class lets you get and override options before displaying the notification
  */
public class ExampleNotificationExtenderService extends z {
    @Override
    protected boolean m(d1 notification) {

        z.a_2 overrideSettings = new z.a_2();
        overrideSettings.a = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Sets the notification color
                builder.i(new BigInteger("FF0000FF", 16).intValue());

                return builder;
            }
        };

        Log.d("OneSignalExample", "Notification displayed with id: " + k(overrideSettings).a);

        return true;
    }
}
