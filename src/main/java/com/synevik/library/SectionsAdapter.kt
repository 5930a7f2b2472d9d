package com.synevik.library

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.synevik.library.core.options.design.HCChatAreaTheme

/**
 * The article's rating strip: helpful (1) or not helpful (-1). The chosen one is drawn in the
 * theme's accent colour; a tap reports its value.
 */
@SuppressLint("ViewConstructor")
class SectionsAdapter(
    context: Context,
    private val theme: HCChatAreaTheme,
    private val onSelected: (Int) -> Unit,
) : LinearLayout(context) {

    private val options = listOf(HELPFUL to "\uD83D\uDC4D", NOT_HELPFUL to "\uD83D\uDC4E")
    private val views = mutableMapOf<Int, TextView>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val padding = (12 * resources.displayMetrics.density).toInt()
        for ((value, label) in options) {
            val view = TextView(context).apply {
                text = label
                textSize = 24f
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    setCheckedId(value)
                    onSelected(value)
                }
            }
            views[value] = view
            addView(view)
        }
        setCheckedId(null)
    }

    /** Marks the given rating; null (not rated) marks none. */
    fun setCheckedId(rating: Int?) {
        val accent = ContextCompat.getColor(context, theme.progressViewsColor)
        for ((value, view) in views) {
            val checked = rating != null && (value > 0) == (rating > 0)
            view.setBackgroundColor(if (checked) ColorHelper.withAlpha(accent, 0.3f) else 0)
        }
    }

    companion object {
        const val HELPFUL = 1
        const val NOT_HELPFUL = -1
    }
}
