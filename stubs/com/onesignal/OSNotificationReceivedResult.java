// Stand-in for com.onesignal.OSNotificationReceivedResult (OneSignal push SDK), which is not
// available to this build. It holds the title and body of a push that reached the stand-in
// NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {

    /**
     * OneSignal exposes these as payload.title and payload.body.
     */
    final String title;
    final String body;

    OSNotificationReceivedResult(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
