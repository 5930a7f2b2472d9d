package torvito.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the screen size in pixels, read by updateScreenSize (App.onCreate).
 */
public class ScreenSizeUtil {
    private static int screenWidth;

    public static void updateScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
