// Stand-in for the OneSignal push SDK (4.x), the OneSignal class under the short name the code calls:
// tags, push on/off and the device state, kept in memory by OneSignal; no network.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class a2 extends OneSignal {

    /** OSNotificationOpenedHandler */
    public interface f0 {
        void a(i1 result);
    }

    /** OSRemoteNotificationReceivedHandler */
    public interface i0 {
        void remoteNotificationReceived(Context context, j1 event);
    }

    /** OSGetTagsHandler */
    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    static f0 openedHandler;

    /** setNotificationOpenedHandler */
    public static void M1(f0 handler) {
        openedHandler = handler;
    }

    /** sendTag */
    public static void E1(String key, String value) {
        sendTag(key, value);
    }

    /** sendTags, from a JSON object of tags */
    public static void H1(String json) {
        sendTags(json);
    }

    /** deleteTag */
    public static void E(String key) {
        deleteTag(key);
    }

    /** getTags: answers with the tags stored so far. */
    public static void A0(GetTagsHandler handler) {
        handler.tagsAvailable(getTags());
    }

    /** disablePush */
    public static void I(boolean disable) {
        pushDisabled = disable;
        log("disablePush " + disable);
    }

    /** getDeviceState */
    public static com.onesignal.f0 b0() {
        return new com.onesignal.f0(userId, userId != null && appId != null && !pushDisabled);
    }
}
