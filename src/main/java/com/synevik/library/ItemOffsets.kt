package com.synevik.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives each row the top and bottom space its adapter asks for; either side can be switched off.
 */
class ItemOffsets(
    private val listener: DecoratorListener,
    private val topOffset: Boolean,
    private val bottomOffset: Boolean,
) : RecyclerView.ItemDecoration() {

    interface DecoratorListener {
        fun getTopOffset(position: Int): Int
        fun getBottomOffset(position: Int): Int
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (topOffset) outRect.top = listener.getTopOffset(position)
        if (bottomOffset) outRect.bottom = listener.getBottomOffset(position)
    }
}
