// Stand-in for the OneSignal push SDK (4.x): OSNotification, a received push (title, body, the
// sender's additional data and its action buttons).
package com.onesignal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b1 {

    /** ActionButton */
    public static class a_2 {
        private final String id;
        private final String text;

        public a_2(String id, String text) {
            this.id = id;
            this.text = text;
        }

        /** getId */
        public String d() {
            return id;
        }

        String text() {
            return text;
        }
    }

    final String notificationId;
    final String title;
    final String body;
    final JSONObject additionalData;
    final List<a_2> actionButtons;

    public b1(String notificationId, String title, String body, JSONObject additionalData, List<a_2> actionButtons) {
        this.notificationId = notificationId;
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
        this.actionButtons = actionButtons;
    }

    /** getAdditionalData */
    public JSONObject e() {
        return additionalData;
    }

    /** getBody */
    public String m() {
        return body;
    }

    /** getActionButtons */
    public List<a_2> d() {
        return actionButtons;
    }

    /** mutableCopy */
    public a1 q() {
        return new a1(notificationId, title, body, additionalData,
                actionButtons == null ? null : new ArrayList<>(actionButtons));
    }
}
