// Stand-in for the OneSignal push SDK (4.x): OSMutableNotification, a received push whose display
// the app may change through a NotificationCompat extender.
package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.List;

public class a1 extends b1 {

    NotificationCompat.Extender extender;

    a1(String notificationId, String title, String body, JSONObject additionalData, List<a_2> actionButtons) {
        super(notificationId, title, body, additionalData, actionButtons);
    }

    /** setExtender */
    public void U(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
