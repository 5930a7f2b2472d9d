/*
 * Coil target that shows the placeholder, error and success drawables in an ImageView. It resizes
 * the view to a fixed width taken from a dimension resource and to a height from scaleValue.
 * Lifecycle onStart and onStop set the started flag, which starts or stops animatable drawables,
 * and onDestroy cancels the request and empties the view. Every drawable goes through
 * applyDrawable, which resizes the view, stops the old animation, sets the new drawable and then
 * reapplies started.
 */
package com.synevik.library.utils.image.coil.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import coil.annotation.ExperimentalCoilApi
import coil.clear
import coil.drawable.CrossfadeDrawable
import coil.transition.TransitionTarget
import com.synevik.library.ClearableView
import com.synevik.library.DimensionUtils
import com.synevik.library.scaleValue
import androidx.lifecycle.LifecycleOwner
import com.synevik.library.R

@ExperimentalCoilApi
internal class ResizeTarget(
    override val view: ImageView,
) : ClearableView<ImageView>, TransitionTarget, DefaultLifecycleObserver {

    override val drawable get() = view.drawable

    /**
     * Stays false until the lifecycle reaches onStart, so an animatable set before then is
     * stopped.
     */
    private var started = false

    private fun updateAnimation() {
        val drawable = view.drawable
        if (drawable is Animatable) {
            if (started) drawable.start() else drawable.stop()
        }
    }

    // LifecycleObserver Methods //

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Cancels the view's Coil request before emptying it, so a late result does not refill a
        // destroyed view.
        view.clear()
        applyDrawable(null)
    }

    override fun onStart(owner: LifecycleOwner) {
        started = true
        updateAnimation()
    }

    override fun onStop(owner: LifecycleOwner) {
        started = false
        updateAnimation()
    }

    // TransitionTarget Methods //

    override fun onStart(placeholder: Drawable?) {
        applyDrawable(placeholder)
    }

    override fun onError(error: Drawable?) {
        applyDrawable(error)
    }

    override fun onSuccess(result: Drawable) {
        applyDrawable(result)
    }

    // ClearableView Methods //

    override fun onClear() {
        applyDrawable(null)
    }

    /**
     * A null drawable skips resizing, so the layout params keep their last size.
     */
    private fun applyDrawable(drawable: Drawable?) {
        if (drawable != null) {
            val context = view.context
            // The width is always this resource value, and the height is whatever scaleValue
            // returns for the source width, source height and this width.
            val newWidth = DimensionUtils.getDimensionPixels(context, R.dimen.hc_max_message_elements_wight)
            val scaleCoefficient = when (drawable) {
                is CrossfadeDrawable ->
                    scaleValue(
                        drawable.intrinsicWidth.toFloat(),
                        drawable.intrinsicHeight.toFloat(),
                        newWidth
                    )
                is BitmapDrawable ->
                    scaleValue(
                        drawable.intrinsicWidth.toFloat(),
                        drawable.intrinsicHeight.toFloat(),
                        newWidth
                    )
                is ColorDrawable ->
                    scaleValue(
                        drawable.bounds.right.toFloat(),
                        drawable.bounds.bottom.toFloat(),
                        newWidth
                    )
                else ->
                    scaleValue(
                        drawable.intrinsicWidth.toFloat(),
                        drawable.intrinsicHeight.toFloat(),
                        newWidth
                    )
            }
            // If the view has no layout params yet, nothing is resized. Assigning the params
            // requests a new layout.
            view.layoutParams = view.layoutParams?.also { params ->
                params.height = scaleCoefficient
                params.width = newWidth
            }
        }
        val oldDrawable = view.drawable
        // The old animation is stopped before it is replaced.
        if (oldDrawable is Animatable) {
            oldDrawable.stop()
            view.setImageDrawable(drawable)
        } else {
            view.setImageDrawable(drawable)
        }
        // Starts the new drawable only if the lifecycle is started.
        updateAnimation()
    }
}
