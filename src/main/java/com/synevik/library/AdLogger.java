package com.synevik.library;

import android.util.Log;

/**
 * The ads code's log: messages go to Android's log under one tag.
 */
final class AdLogger {
    private static final String TAG = "Ads";

    private AdLogger() {
    }

    static void log(String message) {
        Log.i(TAG, message);
    }
}
