/*
 * LinearLayoutManager whose smooth scrolls use SpeedScroller, so their speed follows
 * MILLISECONDS_PER_INCH.
 */
package com.synevik.library.utils.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpeedyLinearLayoutManager : LinearLayoutManager {

    constructor(
        context: Context?,
        orientation: Int,
        reverseLayout: Boolean,
    ) : super(context, orientation, reverseLayout)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(
                context, attrs, defStyleAttr, defStyleRes,
            )

    companion object {
        // At 160 dpi, 175 ms per inch works out to about 1.09 ms for each pixel scrolled.
        internal const val MILLISECONDS_PER_INCH = 175.0f // bigger = slower
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int,
    ) {
        // A new scroller is made on each call. startSmoothScroll stops any scroll that is still
        // running before it starts this one.
        val smoothScroller: RecyclerView.SmoothScroller = SpeedScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
