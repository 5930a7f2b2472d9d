package com.synevik.library.utils.views.indicator

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.ColorInt

/**
 * The SDK's loading indicator: an indeterminate spinner in the indicator colour that can be
 * shown, hidden, started and stopped.
 */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /** Shows the indicator and runs its animation. */
    fun start() {
        show()
        isIndeterminate = true
    }

    /** Hides the indicator, which ends its animation. */
    fun stop() {
        hide()
    }

    fun setIndicatorColor(@ColorInt color: Int) {
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
