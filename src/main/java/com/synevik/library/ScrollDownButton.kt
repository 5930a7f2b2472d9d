package com.synevik.library

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The round button over the conversation that jumps to the newest message, with the count of
 * messages that came in below the visible ones. It hides, and the count clears, once the list is
 * back at its newest end (the list is reversed, so that end is its start).
 */
class ScrollDownButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeAware {

    private val arrow = ImageView(context).apply { setImageResource(android.R.drawable.arrow_down_float) }
    private val counter = TextView(context)
    private var number = 0

    init {
        addView(arrow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(counter, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setNumber(0)
        visibility = GONE
    }

    fun setNumber(value: Int) {
        number = value
        counter.text = value.toString()
        counter.visibility = if (value > 0) VISIBLE else GONE
    }

    fun addNumber(value: Int) = setNumber(number + value)

    fun show() {
        visibility = VISIBLE
    }

    fun bindRecyclerView(list: RecyclerView) {
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) {
                    setNumber(0)
                    visibility = GONE
                }
            }
        })
    }

    override fun applyTheme(themeController: ThemeController) {
        background = themeController.getBackgroundDrawable(false)
        arrow.setColorFilter(themeController.getTintColor(false))
        counter.setTextColor(themeController.getTextColor(false))
    }
}
