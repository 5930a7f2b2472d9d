/*
 * Draws a drawable divider between the items of a linear RecyclerView, vertical or horizontal,
 * with an optional tint, insets, height and per-position filter. getItemOffsets reserves space
 * before every item except adapter position 0 and stores the layout manager's orientation in a
 * field. onDraw reads that field to pick its drawing path, so it relies on offsets having been
 * computed first, or on setOrientation. Neither drawing path draws after the last attached child.
 */
package com.synevik.library

import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class DividerItemDecoration(
    private var divider: Drawable,
    private val insetStart: Int,
    private val insetEnd: Int,
    @ColorInt private var color: Int?,
    private var dividerHeight: Int?,
    private var visibilityFilter: ItemVisibility?
) : RecyclerView.ItemDecoration() {
    /**
     * Starts at 0, which equals RecyclerView.HORIZONTAL, so drawing is horizontal until this field
     * is updated.
     */
    private var orientation = 0

    /**
     * Returning false for an adapter position suppresses the divider drawn after that item; with
     * no filter every divider is drawn.
     */
    interface ItemVisibility {
        fun shouldDrawDivider(position: Int): Boolean
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    public override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        if (parent.getChildAdapterPosition(view) == 0) {
            return
        }

        // The cast requires the layout manager to be a LinearLayoutManager or a subclass of it.
        orientation = (parent.layoutManager as LinearLayoutManager).orientation

        when (orientation) {
            RecyclerView.HORIZONTAL -> outRect.left = divider.intrinsicWidth
            RecyclerView.VERTICAL -> outRect.top = divider.intrinsicHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        when (orientation) {
            RecyclerView.HORIZONTAL -> drawHorizontal(canvas, parent)
            RecyclerView.VERTICAL -> drawVertical(canvas, parent)
        }
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        val left = insetStart + parent.paddingLeft
        val right = parent.width - parent.paddingRight - insetEnd

        color?.let { divider.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP) }

        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)

            // With a null filter the comparison is null != false, which is true, so dividers are
            // drawn by default.
            if (visibilityFilter?.shouldDrawDivider(adapterPosition) != false) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                // For example, a child bottom of 100, a bottomMargin of 8, no dividerHeight and an
                // intrinsic height of 2 give bounds from 108 to 110.
                val bottom = top + (dividerHeight ?: divider.intrinsicHeight)

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        color?.let { divider.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP) }

        for (i in 0 until parent.childCount - 1) {
            // As in the vertical case, the filter gets the adapter position.
            if (visibilityFilter?.shouldDrawDivider(parent.getChildAdapterPosition(parent.getChildAt(i))) != false) {

                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Here the insets shift and widen the divider rather than shrink it: insetStart 4,
                // right edge 200, margin 0, insetEnd 6 and intrinsic width 1 give bounds from 204
                // to 211.
                val left = insetStart + child.right + params.rightMargin
                val right = left + insetEnd + divider.intrinsicWidth

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }
}
