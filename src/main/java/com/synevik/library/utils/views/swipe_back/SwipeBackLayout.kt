package com.synevik.library.utils.views.swipe_back

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * Holds one content view that can be dragged away; released past a third of the layout (or
 * flung), it leaves the screen and the listener gets onSwipeBack, otherwise it settles back.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class Direction { VERTICAL, HORIZONTAL }

    enum class DragEdge { LEFT, TOP, RIGHT, BOTTOM }

    interface SwipeBackListener {
        /** progress: the share of the finishing distance dragged; screenProgress: of the layout's size. */
        fun onSwipeProgress(progress: Float, screenProgress: Float)

        fun onSwipeBack(dragEdge: DragEdge)
    }

    private var direction = Direction.VERTICAL
    private var listener: SwipeBackListener? = null
    private val dragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    fun setDragDirectMode(direction: Direction) {
        this.direction = direction
    }

    fun setOnSwipeBackListener(listener: SwipeBackListener?) {
        this.listener = listener
    }

    private val content: View? get() = if (childCount > 0) getChildAt(0) else null

    private val size: Int get() = if (direction == Direction.VERTICAL) height else width

    private val finishDistance: Float get() = size / 3f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        private var finishing: DragEdge? = null

        override fun tryCaptureView(child: View, pointerId: Int) = child === content

        override fun getViewVerticalDragRange(child: View) = if (direction == Direction.VERTICAL) height else 0

        override fun getViewHorizontalDragRange(child: View) = if (direction == Direction.HORIZONTAL) width else 0

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) =
            if (direction == Direction.VERTICAL) top.coerceIn(-height, height) else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            if (direction == Direction.HORIZONTAL) left.coerceIn(-width, width) else 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val offset = abs(if (direction == Direction.VERTICAL) top else left).toFloat()
            val progress = if (finishDistance > 0) (offset / finishDistance).coerceAtMost(1f) else 0f
            val screenProgress = if (size > 0) offset / size else 0f
            listener?.onSwipeProgress(progress, screenProgress)
            if (finishing != null && offset >= size) {
                val edge = finishing!!
                finishing = null
                listener?.onSwipeBack(edge)
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val vertical = direction == Direction.VERTICAL
            val offset = if (vertical) releasedChild.top else releasedChild.left
            val velocity = if (vertical) yvel else xvel
            val flung = abs(velocity) > dragHelper.minVelocity * 10 && velocity * offset > 0
            val target = if (abs(offset) > finishDistance || flung) (if (offset < 0) -size else size) else 0
            finishing = when {
                target == 0 -> null
                vertical -> if (target < 0) DragEdge.TOP else DragEdge.BOTTOM
                else -> if (target < 0) DragEdge.LEFT else DragEdge.RIGHT
            }
            val settled = if (vertical) dragHelper.settleCapturedViewAt(0, target)
            else dragHelper.settleCapturedViewAt(target, 0)
            if (settled) ViewCompat.postInvalidateOnAnimation(this@SwipeBackLayout)
        }
    }
}
