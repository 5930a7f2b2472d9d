/*
 * Outlined variant of PulseCircleDrawable. draw switches the paint to a stroke whose width is
 * inset, and createAnimators returns two endlessly repeating one-second linear animators, one
 * scaling the circle from 0 to 1 and one raising its alpha from 0 to 255.
 */
package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator

internal class StrokeAnimator(scale: Float) : PulseCircleDrawable(scale) {
    override fun draw(canvas: Canvas, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = inset
        super.draw(canvas, paint)
    }

    override fun createAnimators(): ArrayList<ValueAnimator>? {
        return ArrayList<ValueAnimator>().also { list ->
            list.add(ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = LinearInterpolator()
                duration = 1000L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener(this) { animator: ValueAnimator ->
                    setScale(animator.animatedValue as Float)
                    postInvalidate()
                }
            })

            // Has the same duration and interpolator as the scale animator, so at 0.5 s the scale
            // is 0.5 and the alpha is about 127, and each update also requests a redraw.
            list.add(ValueAnimator.ofInt(0, 255).apply {
                interpolator = LinearInterpolator()
                duration = 1000L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener(this) { animator: ValueAnimator ->
                    setAlphaValue(animator.animatedValue as Int)
                    postInvalidate()
                }
            })
        }
    }
}
