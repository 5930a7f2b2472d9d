/*
 * Draws a circle centred in the drawable that two endless one-second animators grow from zero to
 * full size while fading it from opaque to clear. Each frame, an animator's listener stores its
 * value in the scale or alpha field and calls postInvalidate, and draw applies both to the canvas
 * and paint.
 */
package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Circle that grows from the center while fading out.
 *
 * @param inset gap between the circle and the drawable's horizontal edges
 */
open class PulseCircleDrawable(
    protected val inset: Float
) : AnimationDrawableBase() {

    /**
     * Starts at full size and full opacity, so the circle draws whole until the animators first
     * update.
     */
    private var scale = 1f
    private var alpha = 255

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun setAlphaValue(alpha: Int) {
        this.alpha = alpha
    }

    public override fun draw(canvas: Canvas, paint: Paint) {
        val radius = inset

        paint.alpha = alpha

        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f)

        paint.alpha = alpha

        // The radius is half the width minus inset before scaling: width 100 and inset 10 give
        // radius 40, and scale 0.5 shrinks it to 20 on screen around the centre.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2 - radius, paint)
    }

    override fun createAnimators(): ArrayList<ValueAnimator>? {
        val animators = ArrayList<ValueAnimator>()
        val scale = android.animation.ValueAnimator.ofFloat(0f, 1f)
        scale.interpolator = android.view.animation.LinearInterpolator()
        scale.duration = 1000
        scale.repeatCount = android.animation.ValueAnimator.INFINITE
        addUpdateListener(scale) { updateScale(this, it) }
        val alpha = android.animation.ValueAnimator.ofInt(255, 0)
        alpha.interpolator = android.view.animation.LinearInterpolator()
        alpha.duration = 1000
        alpha.repeatCount = android.animation.ValueAnimator.INFINITE
        addUpdateListener(alpha) { updateAlpha(this, it) }
        animators.add(scale)
        animators.add(alpha)

        return animators
    }

    companion object {
        private fun updateScale(drawable: PulseCircleDrawable, animation: ValueAnimator) {
            drawable.setScale(animation.animatedValue as Float)
            drawable.postInvalidate()
        }

        private fun updateAlpha(drawable: PulseCircleDrawable, animation: ValueAnimator) {
            drawable.setAlphaValue(animation.animatedValue as Int)
            drawable.postInvalidate()
        }
    }
}
