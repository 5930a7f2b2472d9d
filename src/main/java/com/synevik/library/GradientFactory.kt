/*
 * Builds a two-color linear gradient across a square of side size, at an angle given in degrees.
 */
package com.synevik.library

import android.graphics.LinearGradient
import android.graphics.Shader
import androidx.annotation.ColorInt
import kotlin.math.cos
import kotlin.math.sin

internal object GradientFactory {
    fun createGradient(
        @ColorInt colorStart: Int,
        @ColorInt colorEnd: Int,
        gradientAngle: Double,
        size: Int
    ): LinearGradient {
        // Holds the angle converted to radians, which cos and sin need.
        val gradientAngleInDegrees = Math.toRadians(gradientAngle)

        // Start and end points sit opposite each other on a circle of radius size/2 around the
        // square's centre, and each coordinate is kept within 0..size. For example, size 100 at
        // angle 0 gives x0=0, y0=50, x1=100, y1=50, which is a left-to-right gradient.
        val x0 = (size / 2.0 - size.toDouble() / 2 * cos(gradientAngleInDegrees))
            .coerceAtMost(size.toDouble()).coerceAtLeast(0.0).toFloat()
        val y0 = (size / 2.0 - size.toDouble() / 2 * sin(gradientAngleInDegrees))
            .coerceAtLeast(0.0).coerceAtMost(size.toDouble()).toFloat()
        val x1 = (size / 2.0 + size.toDouble() / 2 * cos(gradientAngleInDegrees))
            .coerceAtMost(size.toDouble()).coerceAtLeast(0.0).toFloat()
        val y1 = (size / 2.0 + size.toDouble() / 2 * sin(gradientAngleInDegrees))
            .coerceAtLeast(0.0).coerceAtMost(size.toDouble()).toFloat()

        // Null positions spread the two colors evenly, and CLAMP repeats the end colors beyond the
        // endpoints.
        return LinearGradient(
            x0,
            y0,
            x1,
            y1,
            intArrayOf(colorStart, colorEnd),
            null,
            Shader.TileMode.CLAMP
        )
    }
}
