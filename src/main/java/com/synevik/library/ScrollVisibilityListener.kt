package com.synevik.library

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports whether a view above a list should show: false once the list has scrolled down more
 * than [threshold] pixels in a row, true again once it scrolls back up as far or reaches the top.
 */
class ScrollVisibilityListener(
    private val threshold: Int,
    private val onVisibilityChanged: (Boolean) -> Unit,
) : RecyclerView.OnScrollListener() {

    private var visible = true
    private var scrolled = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A change of direction starts the count again.
        scrolled = if ((scrolled > 0) == (dy > 0)) scrolled + dy else dy
        val atTop = !recyclerView.canScrollVertically(-1)
        when {
            visible && scrolled > threshold -> setVisible(false)
            !visible && (scrolled < -threshold || atTop) -> setVisible(true)
        }
    }

    private fun setVisible(value: Boolean) {
        visible = value
        scrolled = 0
        onVisibilityChanged(value)
    }
}
