package com.synevik.library.utils.cancel_popup

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * The short notice at the bottom of the conversation (an icon and a line of text), e.g. a send
 * error. It hides itself after a few seconds, or on dismiss().
 */
class HcBottomPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val text = TextView(context)
    private val hideRunnable = Runnable { dismiss() }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(24, 16, 24, 16)
        addView(icon, LayoutParams(48, 48))
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = 16 })
        visibility = GONE
    }

    fun setIconColorRes(@ColorRes color: Int) {
        icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    fun setTextColorRes(@ColorRes color: Int) {
        text.setTextColor(ContextCompat.getColor(context, color))
    }

    fun show(@DrawableRes iconRes: Int, message: CharSequence?) {
        icon.setImageResource(iconRes)
        text.text = message
        visibility = VISIBLE
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 3000L)
    }

    fun dismiss() {
        removeCallbacks(hideRunnable)
        visibility = GONE
    }
}
