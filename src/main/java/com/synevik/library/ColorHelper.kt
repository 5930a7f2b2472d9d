package com.synevik.library

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.core.graphics.ColorUtils

/**
 * 221 of 255 is about 87% opacity.
 */
private const val BACKGROUND_MONOCHROME_ALPHA = 221

private fun getMonochromeColor(isLight: Boolean): Int {
    val baseMono = if (isLight) Color.BLACK else Color.WHITE
    return ColorUtils.setAlphaComponent(baseMono, BACKGROUND_MONOCHROME_ALPHA)
}

@ColorInt
fun getContrastColor(color: Int): Int {
    val isLight = color.isLightColor()
    // Translucent black on light colors, opaque white on dark ones
    return ColorUtils.setAlphaComponent(
        if (isLight) Color.BLACK else Color.WHITE,
        if (isLight) BACKGROUND_MONOCHROME_ALPHA else 255
    )
}

@ColorInt
fun getOnColor(parentColor: Int): Int {
    return getMonochromeColor(isLight = parentColor.isLightColor())
}

fun Int.withAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
    // The float is truncated, e.g. 0.5 gives 127.
    val alpha255 = (alpha * 255).toInt()
    return ColorUtils.setAlphaComponent(this, alpha255)
}

fun Int.isLightColor(): Boolean {
    // Luminance runs from 0 to 1; above 0.54 counts as light.
    return ColorUtils.calculateLuminance(this) > 0.54
}

@ColorInt
fun parseColorOrNull(string: String): Int? {
    // Any unparseable string returns null instead of throwing.
    return try {
        Color.parseColor(string)
    } catch (ignored: Exception) {
        null
    }
}
