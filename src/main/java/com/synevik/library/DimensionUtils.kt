package com.synevik.library

import android.content.Context
import androidx.annotation.DimenRes

/**
 * Dimension resources read in pixels.
 */
internal object DimensionUtils {

    /** The size in whole pixels, rounded (at least 1 px for a non-zero size). */
    fun getDimenSize(context: Context, @DimenRes res: Int): Int =
        context.resources.getDimensionPixelSize(res)

    /** The offset in whole pixels, truncated. */
    fun getDimensionPixels(context: Context, @DimenRes res: Int): Int =
        context.resources.getDimensionPixelOffset(res)
}
