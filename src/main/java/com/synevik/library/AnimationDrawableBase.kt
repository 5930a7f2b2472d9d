package com.synevik.library

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

/**
 * A drawable that paints itself with one paint and animates through the animators its subclass
 * makes; start() makes them once and starts them, stop() ends them.
 */
abstract class AnimationDrawableBase : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val updateListeners = HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>()
    private var animators: ArrayList<ValueAnimator>? = null

    abstract fun draw(canvas: Canvas, paint: Paint)

    abstract fun createAnimators(): ArrayList<ValueAnimator>?

    override fun draw(canvas: Canvas) = draw(canvas, paint)

    /**
     * The listener is attached when the animators start and taken off when they stop.
     */
    fun addUpdateListener(animator: ValueAnimator, listener: ValueAnimator.AnimatorUpdateListener) {
        updateListeners[animator] = listener
    }

    override fun start() {
        val list = animators ?: createAnimators().also { animators = it } ?: return
        if (isRunning) return
        list.forEach { animator ->
            updateListeners[animator]?.let { animator.addUpdateListener(it) }
            animator.start()
        }
        invalidateSelf()
    }

    override fun stop() {
        animators?.forEach { animator ->
            animator.removeAllUpdateListeners()
            animator.end()
        }
    }

    override fun isRunning(): Boolean = animators?.any { it.isStarted } ?: false

    fun getWidth(): Int = bounds.width()

    fun getHeight(): Int = bounds.height()

    fun postInvalidate() = invalidateSelf()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
