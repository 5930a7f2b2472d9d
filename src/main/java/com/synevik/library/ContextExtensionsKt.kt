package com.synevik.library

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * The last argument true resolves references, so data holds the final value rather than a
 * reference id.
 */
fun Context.resolveColor(@AttrRes colorRes: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(
        colorRes,
        value,
        true
    )
    return value.data
}

/**
 * 160 dpi is the baseline density. For example, 10 dp at 480 dpi gives 10 * 480 / 160 = 30 px, and
 * integer division truncates any fraction.
 */
fun Context.dpToPx(dp: Int): Int {
    return dp * resources.displayMetrics.densityDpi / 160
}
