package com.synevik.library;

/**
 * What platform the code runs on.
 */
final class PlatformUtils {
    private PlatformUtils() {
    }

    // True where Android's classes are there to load (a device, or a host that provides them).
    static boolean isAndroid() {
        try {
            Class.forName("android.os.Looper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
