package moo.locker.core;

import android.util.Log;

/**
 * Logcat output of Moo Locker, printed only while App.ENABLE_LOGGER is on (Locker.enableLogger).
 */
public class Logger {
    private static final String TAG = "MooLocker";

    public static void d(String message) {
        if (App.ENABLE_LOGGER) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        if (App.ENABLE_LOGGER) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
