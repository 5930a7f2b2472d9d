package com.synevik.library

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt

/**
 * The SDK's toast: its text on a rounded background, in the colours the theme gives (the
 * system's look where a colour is null).
 */
internal class HCToast(private val context: Context) {

    data class ToastColors(@ColorInt val backgroundColor: Int?, @ColorInt val textColor: Int?)

    private var colors = ToastColors(null, null)
    private var text: CharSequence? = null
    private var duration = Toast.LENGTH_SHORT

    fun setColors(colors: ToastColors) {
        this.colors = colors
    }

    fun setText(text: CharSequence?) {
        this.text = text
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun show() {
        val toast = Toast.makeText(context, text, duration)
        if (colors.backgroundColor != null || colors.textColor != null) {
            val padding = (12 * context.resources.displayMetrics.density).toInt()
            @Suppress("DEPRECATION")
            toast.view = TextView(context).apply {
                setText(this@HCToast.text)
                gravity = Gravity.CENTER
                setPadding(padding, padding / 2, padding, padding / 2)
                colors.textColor?.let { setTextColor(it) }
                colors.backgroundColor?.let {
                    background = GradientDrawable().apply {
                        setColor(it)
                        cornerRadius = padding.toFloat()
                    }
                }
            }
        }
        toast.show()
    }
}
