// Stand-in for the OneSignal push SDK (4.x): no network, no push server. It keeps the app id, the
// log levels, the device's player id and the tags in memory, so getTags answers what sendTag stored.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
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
        log("initWithContext, player id " + userId);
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
