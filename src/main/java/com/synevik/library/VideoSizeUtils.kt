/*
 * Sizes a video view from its aspect ratio and resolves a width, falling back to the display
 * width.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Point
import android.view.Display
import android.view.WindowManager

internal fun computeVideoHeight(
    width: Float?,
    height: Float?,
    videoViewWidth: Int,
): Int =
    if (width != null && width > 0 && height != null && height > 0) {
        // Height is view width divided by width/height, truncated: 1080 / (1920 / 1080) = 607.5
        // becomes 607.
        videoViewWidth.div(
            width
                .div(height)
        ).toUInt().toInt()
    } else {
        // Without usable dimensions a 16:9 ratio is used, dividing first: 1080 / 16 = 67, times 9
        // gives 603.
        videoViewWidth.div(16).times(9)
    }

internal fun Context.getWidth(widthRes: Int): Int =
    if (widthRes <= 0) {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        point.x
    } else {
        widthRes
    }
