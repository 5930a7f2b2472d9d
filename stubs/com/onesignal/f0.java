// Stand-in for the OneSignal push SDK (4.x): OSDeviceState, the device's player id and whether it
// takes push.
package com.onesignal;

public class f0 {

    private final String userId;
    private final boolean subscribed;

    f0(String userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = subscribed;
    }

    /** getUserId */
    public String a() {
        return userId;
    }

    /** isSubscribed */
    public boolean b() {
        return subscribed;
    }
}
