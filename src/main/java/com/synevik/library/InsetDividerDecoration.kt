package com.synevik.library

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider after each list item, inset from the start and end; customSize decides per position
 * whether the insets apply (null: always), and a divider of `size` pixels is drawn in `color`.
 */
class InsetDividerDecoration(
    private val divider: Drawable,
    private val startInset: Int,
    private val endInset: Int,
    color: Int?,
    private val size: Int,
    private val customSize: ItemVisibility?,
) : RecyclerView.ItemDecoration() {

    /** Whether the item at a position gets the inset divider. */
    fun interface ItemVisibility {
        fun isVisible(position: Int): Boolean
    }

    private var orientation = RecyclerView.VERTICAL

    init {
        color?.let { divider.setTint(it) }
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val inset = customSize?.isVisible(position) ?: true
            val start = if (inset) startInset else 0
            val end = if (inset) endInset else 0
            if (orientation == RecyclerView.VERTICAL) {
                divider.setBounds(child.left + start, child.bottom, child.right - end, child.bottom + size)
            } else {
                divider.setBounds(child.right, child.top + start, child.right + size, child.bottom - end)
            }
            divider.draw(canvas)
        }
    }
}
