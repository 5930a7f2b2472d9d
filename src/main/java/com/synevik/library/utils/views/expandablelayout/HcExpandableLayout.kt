/*
 * A FrameLayout that shrinks its own measured size to a fraction of its children's size, so it can
 * animate between hidden and fully shown along one axis. The expansion value (0 to 1) drives all
 * of it. Setting expansion updates state and visibility, requests a layout and notifies
 * onExpansionUpdateListener. onMeasure then clips the unexpanded share and shifts the children for
 * parallax. expand, collapse and setExpanded either set expansion directly or start a
 * ValueAnimator that sets it on every frame, with ExpansionAnimatorListener settling the final
 * state. When allowDynamicResize is on, a change in measured height triggers an animation back to
 * full expansion.
 */
package com.synevik.library.utils.views.expandablelayout

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.synevik.library.Logger
import com.synevik.library.R
import com.synevik.library.ZeroArgFunction
import kotlin.math.roundToInt

/**
 * The context must be non-null, because the !! throws otherwise.
 */
open class HcExpandableLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : FrameLayout(context!!, attrs) {
    companion object {
        /**
         * COLLAPSED and EXPANDED are resting states. COLLAPSING and EXPANDING are set while
         * expansion moves down or up.
         */
        const val COLLAPSED = 0
        const val COLLAPSING = 1
        const val EXPANDING = 2
        const val EXPANDED = 3

        /**
         * HORIZONTAL clips the width and VERTICAL clips the height. The orientation setter rejects
         * any other value.
         */
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    /**
     * The animation length in milliseconds, read each time an animation is created.
     */
    var duration = 300
    var orientation = VERTICAL
        set(value) {
            if (value < 0 || value > 1) {
                throw IllegalArgumentException("Orientation must be either 0 (horizontal) or 1 (vertical)")
            }
            field = value
        }
    var interpolator: Interpolator = FastOutSlowInInterpolator()
    var onExpansionUpdateListener: ExpansionListener? = null
    /**
     * The fraction of the clipped size by which children are shifted. It is clamped to 0..1, so
     * for example 2f is stored as 1f.
     */
    var parallax: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
        }

    private var animator: ValueAnimator? = null

    /**
     * The previous measured height, used only to detect content height changes for dynamic resize.
     * A value of 0 means no height has been recorded yet.
     */
    var lastMeasuredHeight = 0

    var expansion: Float
        get() {
            return expansionValue
        }
        set(value) {
            // Setting an unchanged value still notifies the listener with the current state.
            if (expansionValue == value) {
                onExpansionUpdateListener?.onExpansionUpdate(expansionValue, state)
                return
            }
            val delta = value - expansionValue
            // State is derived from the new value and the direction of change. For example, 0.4 to
            // 0.6 gives EXPANDING, 0.6 to 0.4 gives COLLAPSING, exactly 0 gives COLLAPSED, and 1
            // or more gives EXPANDED.
            state = when {
                value == 0f -> COLLAPSED
                value >= 1f -> EXPANDED
                delta < 0f -> COLLAPSING
                delta > 0f -> EXPANDING
                else -> state
            }
            visibility = if (state == COLLAPSED) View.GONE else View.VISIBLE

            expansionValue = value
            requestLayout()
            onExpansionUpdateListener?.onExpansionUpdate(expansionValue, state)
        }

    /**
     * Writing this backing field directly, as init, onMeasure and restore do, skips the state,
     * visibility, layout and listener work of the expansion setter.
     */
    private var expansionValue = 0f

    var state: Int = COLLAPSED
        private set

    var allowDynamicResize = false
    /**
     * animating is set only by a dynamic resize and is cleared when any expansion animation ends,
     * so it blocks overlapping resizes.
     */
    var animating = false

    init {
        if (attrs != null) {
            val ta = getContext().obtainStyledAttributes(attrs, R.styleable.HcExpandableLayout)
            duration = ta.getInt(R.styleable.HcExpandableLayout_el_duration, duration)
            // el_expanded starts the layout fully open. Parallax defaults to 1 when inflated from
            // XML, while the property's own default is 0.
            expansionValue = if (ta.getBoolean(R.styleable.HcExpandableLayout_el_expanded, false)) 1f else 0f
            orientation = ta.getInt(R.styleable.HcExpandableLayout_android_orientation, VERTICAL)
            parallax = ta.getFloat(R.styleable.HcExpandableLayout_el_parallax, 1f)
            ta.recycle()
            // state is assigned directly, so no listener fires during construction.
            state = if (expansion != 0f) EXPANDED else COLLAPSED
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // A running animation is ended, so the animator listener snaps expansion to its target.
        animator?.let { if (it.isStarted) it.end() }
        super.onConfigurationChanged(newConfig)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        // The first measure pass records its height, and a zero height is simply recorded again on
        // the next pass.
        if (lastMeasuredHeight == 0) {
            lastMeasuredHeight = measuredHeight
        }

        var height = measuredHeight

        // A resize is handled only when the height differs from the recorded one, the new height
        // is non-zero, resizing is allowed and no resize animation is running.
        val doDynamicResize = lastMeasuredHeight != measuredHeight &&
                measuredHeight != 0 && allowDynamicResize && !animating

        if (doDynamicResize) {
            val targetExpansion = 1f
            animating = true
            Logger.debug("ASDASDASD", "measuredHeight: $measuredHeight, lastMeasuredHeight: $lastMeasuredHeight")
            // Expansion starts at old/new height so the visible height first matches the old one.
            // For example, growing from 200 to 400 gives 0.5, which clips 200 px, and the
            // animation then opens to 1. Shrinking from 400 to 200 gives 2, a negative clip that
            // keeps 400 px visible.
            expansionValue = if (measuredHeight != 0) {
                lastMeasuredHeight.toFloat() / measuredHeight
            } else {
                0f
            }
            lastMeasuredHeight = measuredHeight
            Logger.debug("ASDASDASD", "expansion: $expansion, targetExpansion: $targetExpansion")
        }

        // childSize is the full size along the clipped axis as measured by FrameLayout.
        val childSize = if (orientation == HORIZONTAL) width else height
        visibility = if (expansion == 0f && childSize == 0) View.GONE else View.VISIBLE

        // The clip is the unexpanded share after rounding. For example, height 300 at expansion
        // 0.25 clips 300 - 75 = 225 and leaves a measured height of 75.
        val clipSize = childSize - (childSize * expansion).roundToInt()

        // With parallax 1, vertical children move up by the whole clip, so their bottom part is
        // what shows. Horizontal children move left, or right under an RTL layout direction.
        val parallaxSize = clipSize * parallax
        if (parallax > 0) {
            val count = childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val child = getChildAt(i)
                    if (orientation == HORIZONTAL) {
                        val sign = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else -1
                        child.translationX = sign * parallaxSize
                    } else {
                        child.translationY = -parallaxSize
                    }
                }
            }
        }

        if (orientation == HORIZONTAL) {
            setMeasuredDimension(width - clipSize, height)
        } else {
            setMeasuredDimension(width, height - clipSize)
        }

        // The animation starts after setMeasuredDimension, so this pass already shows the starting
        // ratio. Each frame then requests a new layout through the expansion setter.
        if (doDynamicResize) {
            animateExpansion(1f)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle
        expansionValue = bundle.getFloat("expansion")
        // Only exactly 1 restores EXPANDED; any other value restores COLLAPSED, and no listener is
        // notified.
        this.state = if (expansion == 1f) EXPANDED else COLLAPSED
        val superState: Parcelable? = bundle.getParcelable("super_state")
        super.onRestoreInstanceState(superState)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        // The live backing value is snapped to 0 or 1 as well, so an EXPANDING layout is saved as
        // expanded.
        expansionValue = if (isExpanded) 1f else 0f
        bundle.putFloat("expansion", expansionValue)
        bundle.putParcelable("super_state", superState)
        return bundle
    }

    /**
     * EXPANDING counts as expanded, so expand() during an expand animation is skipped, while
     * expand() during COLLAPSING goes ahead.
     */
    var isExpanded: Boolean
        get() = state == EXPANDED || state == EXPANDING
        set(value) {
            setExpanded(value, true)
        }

    @JvmOverloads
    open fun collapse(animate: Boolean = true) { setExpanded(false, animate) }

    @JvmOverloads
    open fun expand(animate: Boolean = true) { setExpanded(true, animate) }

    fun setExpanded(expand: Boolean, animated: Boolean) {
        if (expand == isExpanded) {
            Logger.debug("InputView", "setExpanded skipped. isExpanded = $isExpanded")
            return
        }
        val targetExpansion = if (expand) 1f else 0f
        if (animated) {
            animateExpansion(targetExpansion)
        } else {
            // The setter updates state, visibility, layout and the listener all at once.
            expansion = targetExpansion
        }
    }

    /**
     * If the layout is expanded, it collapses and BlockExpansionListener runs block and re-expands
     * once COLLAPSED is reached. Otherwise block runs at once, then the layout expands. Any
     * existing listener is replaced.
     */
    fun animateChange(expanded: Boolean = isExpanded, block: ZeroArgFunction<Unit>) {
        if (expanded) {
            collapse(true)
            onExpansionUpdateListener = BlockExpansionListener(block, this)
        } else {
            onExpansionUpdateListener = null
            block()
            expand(true)
        }
    }

    /**
     * The old animator's cancel marks its listener cancelled, so that listener leaves state and
     * expansion alone. The new animation starts from the current value, so a reversal partway
     * through continues from where it is.
     */
    private fun animateExpansion(newExpansion: Float) {
        animator?.cancel()
        animator = null

        val animator = ValueAnimator.ofFloat(expansion, newExpansion)
        animator.interpolator = interpolator
        animator.duration = duration.toLong()
        animator.addUpdateListener { expansion = it.animatedValue as Float }
        animator.addListener(ExpansionAnimatorListener(newExpansion))
        animator.start()
        this.animator = animator
    }

    private class BlockExpansionListener(
        private val block: ZeroArgFunction<Unit>,
        private val layout: HcExpandableLayout
    ) : ExpansionListener {
        /**
         * The listener detaches itself on the first COLLAPSED or EXPANDED update. On COLLAPSED it
         * runs block before expanding again.
         */
        override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
            when(state) {
                COLLAPSED -> {
                    block()
                    layout.onExpansionUpdateListener = null
                    layout.expand(true)
                }
                EXPANDED -> {
                    layout.onExpansionUpdateListener = null
                }
            }
        }
    }

    private inner class ExpansionAnimatorListener(expansion: Float) : Animator.AnimatorListener {
        private var targetExpansion: Float = expansion
        private var cancelled = false

        override fun onAnimationEnd(animation: Animator) {
            // animating is cleared on every end, cancelled or not.
            animating = false
            if (!cancelled) {
                if (targetExpansion == 0f) {
                    state = COLLAPSED
                } else {
                    state = EXPANDED
                }
                // The target is assigned through the setter, which notifies the listener with the
                // resting state even if the last frame already reached that value.
                expansion = targetExpansion
            }
        }

        override fun onAnimationStart(animation: Animator) {
            // State is set directly here, so starting an animation does not notify the listener.
            if (targetExpansion == 0f) {
                state = COLLAPSING
            } else {
                state = EXPANDING
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    interface ExpansionListener {
        fun onExpansionUpdate(expansionFraction: Float, state: Int)
    }
}
