// Stand-in for the OneSignal push SDK (4.x): OSNotificationAction, how a push was opened (a tap on
// its body, or one of its buttons).
package com.onesignal;

public class c1 {

    /** ActionType */
    public enum a_2 { Opened, ActionTaken }

    private final a_2 type;
    private final String actionId;

    public c1(a_2 type, String actionId) {
        this.type = type;
        this.actionId = actionId;
    }

    /** getType */
    public a_2 b() {
        return type;
    }

    /** getActionId */
    public String a() {
        return actionId;
    }
}
