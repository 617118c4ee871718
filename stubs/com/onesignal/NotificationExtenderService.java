// Stand-in for com.onesignal.NotificationExtenderService (OneSignal push SDK), which is not
// available to this build. There is no push server: a push arriving is this service being started
// with an intent whose string extras "title" and "alert" carry the notification's title and body.
// The subclass sees the push in onNotificationProcessing; when that returns false, the
// notification is shown with default settings.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationExtenderService extends Service {

    private static final String CHANNEL_ID = "push_notifications";
    private static final AtomicInteger lastId = new AtomicInteger(new Random().nextInt(1 << 30));

    private OSNotificationReceivedResult current;

    public static class OverrideSettings {
        /**
         * This stub has no androidNotificationId, which OneSignal's OverrideSettings uses to
         * replace an existing notification, so every call posts under a fresh id.
         */
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            current = new OSNotificationReceivedResult(intent.getStringExtra("title"),
                    intent.getStringExtra("alert"));
            // This runs on the main thread, as onStartCommand does, while OneSignal calls
            // onNotificationProcessing on a background thread.
            if (!onNotificationProcessing(current)) {
                displayNotification(new OverrideSettings());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Posts the current push under a new id, after settings.extender changed the builder. */
    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings settings) {
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(current.title)
                .setContentText(current.body)
                .setAutoCancel(true);
        if (settings != null && settings.extender != null) {
            builder.extend(settings.extender);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = lastId.incrementAndGet();
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
