/*
 * Smooth scroller whose time per pixel is MILLISECONDS_PER_INCH divided by screen dpi, for example
 * 175 / 420 ≈ 0.42 ms.
 */
package com.synevik.library.utils.list

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class SpeedScroller(context: Context) :
    LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return SpeedyLinearLayoutManager.MILLISECONDS_PER_INCH / displayMetrics.densityDpi
    }
}
