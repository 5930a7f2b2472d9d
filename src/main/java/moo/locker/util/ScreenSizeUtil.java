package moo.locker.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the context given to init().
 */
public class ScreenSizeUtil {
    private static int sWidth;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sWidth = metrics.widthPixels;
    }

    public static int width() {
        return sWidth;
    }
}
