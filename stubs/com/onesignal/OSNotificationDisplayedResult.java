// Stand-in for com.onesignal.OSNotificationDisplayedResult (OneSignal push SDK), which is not
// available to this build: the id under which the notification was posted.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
