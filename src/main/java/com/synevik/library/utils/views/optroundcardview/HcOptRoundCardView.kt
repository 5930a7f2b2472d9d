package com.synevik.library.utils.views.optroundcardview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * A card that rounds only the corners asked for (all four by default), so stacked cards read as
 * one card with a rounded top and bottom. The card is clipped to the rounded shape it draws.
 */
class HcOptRoundCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : CardView(context, attrs) {

    // Top left, top right, bottom right, bottom left.
    private val rounded = booleanArrayOf(true, true, true, true)
    private var cornerRadius = 0f
    private val clip = Path()
    private val bounds = RectF()

    init {
        cornerRadius = super.getRadius()
        super.setRadius(0f)
    }

    override fun setRadius(radius: Float) {
        cornerRadius = radius
        super.setRadius(0f)
        invalidate()
    }

    override fun getRadius(): Float = cornerRadius

    fun setCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        rounded[0] = topLeft
        rounded[1] = topRight
        rounded[2] = bottomRight
        rounded[3] = bottomLeft
        invalidate()
    }

    fun setNoCorners() = setCorners(false, false, false, false)

    fun setTopCorners() = setCorners(true, true, false, false)

    fun setBottomCorners() = setCorners(false, false, true, true)

    override fun draw(canvas: Canvas) {
        val radii = FloatArray(8) { i -> if (rounded[i / 2]) cornerRadius else 0f }
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radii, Path.Direction.CW)
        val saved = canvas.save()
        canvas.clipPath(clip)
        super.draw(canvas)
        canvas.restoreToCount(saved)
    }
}
