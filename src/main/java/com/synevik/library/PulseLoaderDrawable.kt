/*
 * A loading indicator that draws three concentric circles, each growing from nothing to full size
 * while fading out. The circles are staggered by 200 ms so they pulse in turn. createAnimators
 * makes a scale and an alpha animator per circle, whose listeners fill scales and alphas and
 * request a redraw. draw then reads both arrays.
 */
package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

class PulseLoaderDrawable(
    private val inset: Float
) : AnimationDrawableBase() {
    private val scales = floatArrayOf(1f, 1f, 1f)
    private val alphas = intArrayOf(255, 255, 255)

    private fun updateScale(index: Int, animation: ValueAnimator) {
        val value = (animation.animatedValue as Float)
        scales[index] = value
        postInvalidate()
    }

    private fun updateAlpha(index: Int, animation: ValueAnimator) {
        val value = (animation.animatedValue as Int)
        alphas[index] = value
        postInvalidate()
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        (0..2).forEach { index ->
            paint.alpha = alphas[index]
            // save and restore stop one circle's scale from carrying into the next.
            canvas.save()
            // Scaling about the centre keeps each circle centred; for example, width 100, inset 4
            // and scale 0.5 draw the radius-46 circle at 23.
            canvas.scale(
                scales[index],
                scales[index],
                getWidth() / 2f,
                getHeight() / 2f
            )
            canvas.drawCircle(
                getWidth() / 2f,
                getHeight() / 2f,
                getWidth() / 2 - inset,
                paint
            )
            canvas.restore()
        }
    }

    override fun createAnimators(): ArrayList<ValueAnimator>? {
        val animators = arrayListOf<ValueAnimator>()
        // Start offsets per circle in milliseconds; after the first second the three circles stay
        // a fixed phase apart.
        val delays = longArrayOf(0, 200, 400)

        repeat(3) { index ->
            var animator = ValueAnimator.ofFloat(0f, 1f)
            animator.interpolator = LinearInterpolator()
            animator.duration = 1000
            animator.repeatCount = ValueAnimator.INFINITE
            addUpdateListener(animator) {
                updateScale(index, it)
            }
            animator.startDelay = delays[index]
            var animator2 = ValueAnimator.ofInt(255, 0)
            animator2.interpolator = LinearInterpolator()
            animator2.duration = 1000
            animator2.repeatCount = ValueAnimator.INFINITE
            addUpdateListener(animator2) {
                updateAlpha(index, it)
            }
            animator2.startDelay = delays[index]
            animators.add(animator)
            animators.add(animator2)
        }

        return animators
    }
}
