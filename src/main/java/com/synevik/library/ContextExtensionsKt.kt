package com.synevik.library

import android.content.Context
import androidx.annotation.ColorRes

/** The colour of a colour resource (every caller hands one: the theme's areas hold colour resources). */
fun Context.resolveColor(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

/**
 * 160 dpi is the baseline density. For example, 10 dp at 480 dpi gives 10 * 480 / 160 = 30 px, and
 * integer division truncates any fraction.
 */
fun Context.dpToPx(dp: Int): Int {
    return dp * resources.displayMetrics.densityDpi / 160
}
