// Stand-in for the OneSignal push SDK (4.x): no network, no push server. It keeps the app id, the
// log levels, the device's player id and the tags in memory, so getTags answers what sendTag stored.
// As with the SDK, the app's received-push handler is named in the manifest (meta-data
// com.onesignal.NotificationServiceExtension); a push arrives through receive() and is opened
// through open(), which stand in for the push server and the tap on the notification.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    private static final String TAG = "OneSignal";
    private static final Map<String, String> tags = new LinkedHashMap<>();
    static Context appContext;
    static String appId;
    static String userId;
    static boolean pushDisabled;
    static LOG_LEVEL logLevel = LOG_LEVEL.WARN;
    static a2.i0 receivedHandler;

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
    }

    /** initWithContext: the player id is made once per install and kept in the app's preferences. */
    public static void Q0(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE);
        userId = prefs.getString("player_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", userId).apply();
        }
        receivedHandler = loadReceivedHandler(appContext);
        log("initWithContext, player id " + userId);
    }

    private static a2.i0 loadReceivedHandler(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString("com.onesignal.NotificationServiceExtension");
            return name == null ? null : (a2.i0) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NotificationServiceExtension could not be made", e);
            return null;
        }
    }

    /** A push arrives: the app's handler may change or drop it; with none it is shown as it came. */
    public static void receive(b1 notification) {
        j1 event = new j1(appContext, notification);
        if (receivedHandler != null) {
            receivedHandler.remoteNotificationReceived(appContext, event);
        } else {
            event.b(notification.q());
        }
    }

    /** A push is opened (its body tapped, or one of its buttons): the opened handler is told. */
    public static void open(b1 notification, c1 action) {
        if (a2.openedHandler != null) {
            a2.openedHandler.a(new i1(notification, action));
        }
    }

    /** setAppId */
    public static void I1(String id) {
        appId = id;
        log("setAppId " + id);
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            tags.put(key, value);
        }
        log("sendTag " + key + "=" + value);
    }

    static void sendTags(String json) {
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                sendTag(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "sendTags: not a JSON object: " + json, e);
        }
    }

    static void deleteTag(String key) {
        synchronized (tags) {
            tags.remove(key);
        }
        log("deleteTag " + key);
    }

    static JSONObject getTags() {
        JSONObject result = new JSONObject();
        synchronized (tags) {
            for (Map.Entry<String, String> tag : tags.entrySet()) {
                try {
                    result.put(tag.getKey(), tag.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        return result;
    }

    static void log(String message) {
        if (logLevel.compareTo(LOG_LEVEL.DEBUG) >= 0) {
            Log.d(TAG, message);
        }
    }
}
