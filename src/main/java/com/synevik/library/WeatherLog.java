package com.synevik.library;

import android.util.Log;

/**
 * Logcat output of WeatherProvider, printed only in debug mode (WeatherProvider.configure).
 */
public class WeatherLog {
    private static final String TAG = "WeatherProvider";
    private static boolean sDebugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void log(String message) {
        if (sDebugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void logError(Exception e) {
        if (sDebugEnabled) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
