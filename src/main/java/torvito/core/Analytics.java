/*
 * Sends analytics events to Firebase and builds a Facebook app-events logger, each held in a
 * static field that is created once. App.onCreate calls initFirebaseAnalytics before anything else
 * here, because the event and screen methods use the Firebase instance with no null check. The two
 * event methods send the same three string parameters under different event names. The screen
 * methods turn an ordered map into a query-like suffix on the screen name before reporting it.
 */
package torvito.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Analytics {

    private static FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger appEventsLogger;

    /**
     * Built on first call from the application instance and the Facebook app id that Config picks
     * for this build; later calls return the same logger.
     */
    public static AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            App instance = App.getInstance();
            String fbAppId = Config.getFacebookAppId();
            appEventsLogger = AppEventsLogger.newLogger(instance, fbAppId);
        }
        return appEventsLogger;
    }

    public static void initFirebaseAnalytics(Context context) {
        // Repeat calls keep the first instance and ignore the new context.
        if (firebaseAnalytics != null) return;

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logErrorEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        firebaseAnalytics.logEvent("error_event", params);
    }

    public static void logGaEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        firebaseAnalytics.logEvent("ga_event", params);
    }

    public synchronized static void setCurrentScreen(Activity activity, String screenName) {
        setCurrentScreenWithParams(activity, screenName, null);
    }

    /**
     * Example: screen "offers" with {"tab"="gems","page"="2"} becomes "offers?tab=gems&page=2".
     * LinkedHashMap keeps insertion order, so the suffix always follows the order the caller put
     * the keys in. A null map leaves the name unchanged.
     */
    public synchronized static void setCurrentScreenWithParams(Activity activity, String screenName, LinkedHashMap<String, String> keyValue) {
        if (keyValue != null) {
            StringBuilder params = new StringBuilder();
            boolean isFirst = true;
            for (Map.Entry<String, String> item : keyValue.entrySet()) {
                if (!isFirst) {
                    params.append("&");
                }
                isFirst = false;
                params.append(item.getKey()).append("=").append(item.getValue());
            }
            // isFirst is still true only when the map had no entries, so an empty map adds no bare
            // "?".
            if (!isFirst) {
                screenName += "?" + params.toString();
            }
        }

        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        Logger.log("screenName = " + screenName);
    }

}
