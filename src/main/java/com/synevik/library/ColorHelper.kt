/*
 * Picks contrasting colors and adjusts alpha with ColorUtils. A color counts as light when its
 * luminance exceeds 0.54, and the ColorHelper object only forwards to the top-level functions.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

private const val BACKGROUND_MONOCHROME_ALPHA = 221

/**
 * Returns black for light backgrounds and white for dark ones, both at alpha 221 of 255.
 */
private fun getMonochromeColor(isLight: Boolean): Int {
    val baseMono = if (isLight) Color.BLACK else Color.WHITE
    return ColorUtils.setAlphaComponent(baseMono, BACKGROUND_MONOCHROME_ALPHA)
}

/** The same helpers under the object name some callers use. */
object ColorHelper {
    @ColorInt
    fun getContrastColor(color: Int): Int = com.synevik.library.getContrastColor(color)

    @ColorInt
    fun getOnColor(parentColor: Int): Int = com.synevik.library.getOnColor(parentColor)

    fun withAlpha(color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int = color.withAlpha(alpha)
}

/**
 * A luminance of exactly 0.54 counts as dark.
 */
fun isDarkColor(@ColorInt color: Int): Boolean = !color.isLightColor()

@ColorInt
fun getContrastColor(color: Int): Int {
    // Differs from getOnColor only for dark colors, which get opaque white instead of alpha 221.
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
    // Truncates, so 0.5 gives 127 and 1.0 gives 255.
    val alpha255 = (alpha * 255).toInt()
    return ColorUtils.setAlphaComponent(this, alpha255)
}

fun getColor(context: Context, @ColorRes color: Int): Int = ContextCompat.getColor(context, color)

fun Int.isLightColor(): Boolean {
    return ColorUtils.calculateLuminance(this) > 0.54
}

@ColorInt
fun parseColorOrNull(string: String): Int? {
    // Returns null instead of throwing for strings that Color.parseColor rejects.
    return try {
        Color.parseColor(string)
    } catch (ignored: Exception) {
        null
    }
}
