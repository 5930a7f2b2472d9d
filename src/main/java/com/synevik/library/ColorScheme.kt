/*
 * Holds five ARGB colors, and each instance comes from the nested Builder because both
 * constructors are private. Builder values start at opaque black, with alpha at 1. Each setter
 * stores one value and returns the same Builder, so calls can be chained. build() hands the
 * Builder to the private constructor, which copies its current values into a new ColorScheme.
 */
package com.synevik.library

import androidx.annotation.ColorInt

class ColorScheme private constructor(
    @ColorInt
    val primaryColor: Int,
    @ColorInt
    val secondaryColor: Int,
    @ColorInt
    val tertiaryColor: Int,
    @ColorInt
    val accentColor: Int,
    @ColorInt
    val borderColor: Int,
    alpha: Float
) {

    /**
     * Reads every field from the Builder at the moment of the call, so later setter calls do not
     * change a scheme that was already built.
     */
    private constructor(builder: Builder) : this(
        primaryColor = builder.primaryColor,
        secondaryColor = builder.secondaryColor,
        tertiaryColor = builder.tertiaryColor,
        accentColor = builder.accentColor,
        borderColor = builder.borderColor,
        alpha = builder.alpha
    )

    class Builder {

        // The literal 0xFF000000 is a Long because it exceeds Int.MAX_VALUE; toInt() keeps the
        // same 32 bits, which give alpha byte FF and black RGB.
        @ColorInt
        var primaryColor: Int = 0xFF000000.toInt()
            // A private setter lets values change only through the chaining set methods.
            private set

        @ColorInt
        var secondaryColor: Int = 0xFF000000.toInt()
            private set

        @ColorInt
        var tertiaryColor: Int = 0xFF000000.toInt()
            private set

        @ColorInt
        var accentColor: Int = 0xFF000000.toInt()
            private set

        @ColorInt
        var borderColor: Int = 0xFF000000.toInt()
            private set

        var alpha: Float = 1f
            private set

        fun setAlpha(alpha: Float): Builder {
            this.alpha = alpha
            return this
        }

        fun setSecondaryColor(@ColorInt color: Int): Builder {
            this.secondaryColor = color
            return this
        }

        fun setTertiaryColor(@ColorInt color: Int): Builder {
            this.tertiaryColor = color
            return this
        }

        fun setPrimaryColor(@ColorInt color: Int): Builder {
            this.primaryColor = color
            return this
        }

        fun setAccentColor(@ColorInt color: Int): Builder {
            this.accentColor = color
            return this
        }

        fun setBorderColor(@ColorInt color: Int): Builder {
            this.borderColor = color
            return this
        }

        // Each call returns a new ColorScheme, so one Builder can produce several schemes as its
        // values are changed between calls.
        fun build() = ColorScheme(this)
    }

    companion object
}
