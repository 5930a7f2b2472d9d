// Stand-in for the IAB Open Measurement SDK (not published to a registry): why a view can't be seen, or
// null when it can.
package com.synevik.library;

import android.view.View;

public final class ViewIdResolver {
    private ViewIdResolver() {
    }

    public static String getAdId(View view) {
        if (!view.isAttachedToWindow()) {
            return "notAttached";
        }
        if (view.getVisibility() != View.VISIBLE) {
            return "notVisible";
        }
        if (view.getAlpha() == 0f) {
            return "transparent";
        }
        return null;
    }
}
