/*
 * Draws an online-status dot as three filled concentric circles (outline, border, inner online
 * color) centered in the largest square that fits the canvas, and shows or hides it with a scale
 * animation. Each constructor loads default widths from dimension resources, then calls init,
 * which starts the view GONE and reads XML attributes. setOnline stores the flag, and
 * refreshVisibility picks animateIn or animateOut from it. Each onDraw recomputes the geometry
 * from the canvas through updateSizes. SavedState carries the border and online colors and both
 * widths across recreation as ints written and read in the same order.
 */
package com.synevik.library.utils.views.toolbar.avatar_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.synevik.library.DimensionUtils
import com.synevik.library.R

/**
 * Custom View to display border for avatar images with online status
 */
class HCOnlineView : View {

    /**
     * Public and read at every draw, but assigning them does not call invalidate, so the new width
     * appears only on the next redraw.
     */
    var borderWidth = 0
    var outlineWidth = 0
    private var diameter = 0
    private var innerRadius = 0
    private var offsetX = 0
    private var offsetY = 0
    private var outerCircleBounds: Rect? = null
    private var online = false
    private var outlineColor = Color.parseColor("#ffffff")
    private var borderColor = Color.parseColor("#ffffff")
    private var onlineColor = Color.parseColor("#5ad782")
    private val outlinePaint = Paint()
    private val borderPaint = Paint()
    private val onlinePaint = Paint()
    /**
     * Used only as the fallback in readAttributes when the XML leaves the border color unset.
     */
    private var defaultBorderColor = ContextCompat.getColor(context, R.color.hc_color_white)
    private var defaultOnlineColor = Color.parseColor("#5ad782")
    private var defaultBorderWidth = 0
    private var defaultOutlineWidth = 0

    constructor(context: Context) : super(context) {
        defaultBorderWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_border_width)
        defaultOutlineWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_outline_width)
        // Widths get their defaults before init so the one-argument constructor, which has no
        // attrs, keeps them; readAttributes overwrites them when attrs exist.
        borderWidth = defaultBorderWidth
        outlineWidth = defaultOutlineWidth
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        defaultBorderWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_border_width)
        defaultOutlineWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_outline_width)
        borderWidth = defaultBorderWidth
        outlineWidth = defaultOutlineWidth
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        defaultBorderWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_border_width)
        defaultOutlineWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_outline_width)
        borderWidth = defaultBorderWidth
        outlineWidth = defaultOutlineWidth
        init(context, attrs)
    }

    @RequiresApi(api = 21)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr) {
        defaultBorderWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_border_width)
        defaultOutlineWidth =
            DimensionUtils.getDimensionPixels(context, R.dimen.hc_default_outline_width)
        borderWidth = defaultBorderWidth
        outlineWidth = defaultOutlineWidth
        init(context, attrs)
    }

    fun setColors(
        @ColorInt borderColor: Int,
        @ColorInt outlineColor: Int,
        @ColorInt onlineColor: Int
    ) {
        this.borderColor = borderColor
        this.outlineColor = outlineColor
        this.onlineColor = onlineColor
        invalidate()
    }

    fun setColorResources(
        @ColorRes borderColor: Int,
        @ColorRes outlineColor: Int,
        @ColorRes onlineColor: Int
    ) {
        setColors(
            ContextCompat.getColor(context, borderColor),
            ContextCompat.getColor(context, outlineColor),
            ContextCompat.getColor(context, onlineColor)
        )
    }

    /**
     * With isAnotherTimelineUpdate false this only records the flag, and the dot changes only at a
     * later refreshVisibility call.
     */
    @Synchronized
    fun setOnline(online: Boolean, isAnotherTimelineUpdate: Boolean) {
        this.online = online
        if (isAnotherTimelineUpdate) refreshVisibility()
    }

    fun refreshVisibility() {
        if (online) {
            animateIn()
        } else {
            animateOut()
        }
    }

    fun animateIn() {
        val curVisibility = visibility
        // The listener is cleared before cancel because cancel fires onAnimationEnd, and a running
        // animateOut listener would otherwise set the view GONE right after it was shown.
        animate().setListener(null).cancel()
        // Already visible, for example after an animateOut was cut off at scale 0.4, so the dot
        // snaps back to full size instead of regrowing from zero.
        if (curVisibility == VISIBLE) {
            scaleX = 1f
            scaleY = 1f
            return
        }
        visibility = VISIBLE
        scaleX = 0f
        scaleY = 0f
        animate().scaleY(1f).scaleX(1f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = VISIBLE
            }
        }).start()
    }

    /**
     * Does not cancel first; the new listener replaces any earlier one on the view's shared
     * animator, and the view becomes GONE only when the 200 ms shrink ends.
     */
    fun animateOut() {
        val curVisibility = visibility
        if (curVisibility == GONE) {
            return
        }
        animate().scaleY(0f).scaleX(0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = GONE
            }
        }).start()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        // Example: a 40x30 canvas with border 4 and outline 2 gives diameter 30, offsetX 5,
        // offsetY 0 and innerRadius (30-8-4)/2 = 9, so the center is at 15 and the radii are 15,
        // 13 and 9.
        updateSizes(canvas)
        // A zero-width or zero-height canvas draws nothing.
        if (diameter == 0) return
        borderPaint.color = borderColor
        outlinePaint.color = outlineColor
        onlinePaint.color = onlineColor
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
        val offset = borderWidth + outlineWidth + innerRadius
        // Largest circle first: each smaller circle paints over the one before, which leaves the
        // outline and border as rings.
        canvas.drawCircle(offset.toFloat(), offset.toFloat(), (outlineWidth + borderWidth + innerRadius).toFloat(), outlinePaint)
        canvas.drawCircle(offset.toFloat(), offset.toFloat(), (borderWidth + innerRadius).toFloat(), borderPaint)
        canvas.drawCircle(offset.toFloat(), offset.toFloat(), innerRadius.toFloat(), onlinePaint)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast assumes the state came from onSaveInstanceState of this class; the outline
        // color is not restored here.
        val savedInstanceState = state as SavedState
        super.onRestoreInstanceState(savedInstanceState.superState)
        borderColor = savedInstanceState.borderColor
        onlineColor = savedInstanceState.onlineColor
        borderWidth = savedInstanceState.borderWidth2
        outlineWidth = savedInstanceState.outlineWidth2
        invalidate()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val customSaveState = SavedState(superState)
        customSaveState.borderColor = borderColor
        customSaveState.onlineColor = onlineColor
        customSaveState.borderWidth2 = borderWidth
        customSaveState.outlineWidth2 = outlineWidth
        return customSaveState
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Starts hidden, so the dot appears only through animateIn.
        visibility = GONE
        if (attrs != null) {
            // No default style attribute or resource is passed, so only the XML attrs and the
            // theme supply values; recycle runs in finally even if reading throws.
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.HCOnlineView, 0, 0)
            try {
                readAttributes(a)
            } finally {
                a.recycle()
            }
        }

        // border paint setup
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = borderColor

        // outline paint setup
        outlinePaint.isAntiAlias = true
        outlinePaint.style = Paint.Style.FILL
        outlinePaint.color = borderColor

        // online paint setup
        onlinePaint.isAntiAlias = true
        onlinePaint.style = Paint.Style.FILL
        onlinePaint.color = onlineColor
    }

    private fun readAttributes(a: TypedArray) {
        borderColor = a.getColor(R.styleable.HCOnlineView_hc_av_border_color, defaultBorderColor)
        borderWidth = a.getDimensionPixelSize(R.styleable.HCOnlineView_hc_av_border_width, defaultBorderWidth)
        outlineWidth = a.getDimensionPixelSize(R.styleable.HCOnlineView_hc_av_outline_width, defaultOutlineWidth)
    }

    private fun updateSizes(canvas: Canvas) {
        // Sizes come from the canvas on every draw, so a resize needs no separate hook.
        val height = canvas.height
        val width = canvas.width
        diameter = kotlin.math.min(width, height)
        offsetX = (width - diameter) / 2
        offsetY = (height - diameter) / 2
        outerCircleBounds = Rect(0, 0, diameter, diameter)
        clampBorderWidth()
        innerRadius = (diameter - borderWidth * 2 - outlineWidth * 2) / 2
    }

    private fun clampBorderWidth() {
        // Caps the border at a third of the diameter: with diameter 30 a border of 12 becomes 10.
        // The field itself is overwritten, so the cap persists if the view later grows.
        val maxBorderWidth = diameter / 3
        if (maxBorderWidth < borderWidth) {
            borderWidth = maxBorderWidth
        }
    }

    /**
     * writeToParcel and the Parcel constructor must keep the same field order, because the values
     * are plain ints with no keys.
     */
    class SavedState : BaseSavedState {
        var borderColor = 0
        var onlineColor = 0
        var borderWidth2: Int = 0
        var outlineWidth2: Int = 0

        constructor(parcelable: Parcelable?) : super(parcelable) {}
        constructor(`in`: Parcel?) : super(`in`) {
            // A null parcel leaves every field at 0.
            if (`in` == null) return
            borderColor = `in`.readInt()
            onlineColor = `in`.readInt()
            borderWidth2 = `in`.readInt()
            outlineWidth2 = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(borderColor)
            dest.writeInt(onlineColor)
            dest.writeInt(borderWidth2)
            dest.writeInt(outlineWidth2)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the outer class the static CREATOR field that Android
         * looks up to rebuild SavedState from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(`in`: Parcel): SavedState {
                return SavedState(`in`)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
