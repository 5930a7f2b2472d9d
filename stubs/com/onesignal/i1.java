// Stand-in for the OneSignal push SDK (4.x): OSNotificationOpenedResult, the push that was opened and
// how.
package com.onesignal;

public class i1 {

    private final b1 notification;
    private final c1 action;

    i1(b1 notification, c1 action) {
        this.notification = notification;
        this.action = action;
    }

    /** getNotification */
    public b1 e() {
        return notification;
    }

    /** getAction */
    public c1 d() {
        return action;
    }
}
