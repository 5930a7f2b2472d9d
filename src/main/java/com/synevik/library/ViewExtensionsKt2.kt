/*
 * Runs an action once, just before the view's next draw, then detaches its listener.
 */
package com.synevik.library

import android.view.View
import android.view.ViewTreeObserver

internal inline fun View.doOnPreDraw(
    cancelDraw: Boolean = false,
    crossinline action: () -> Unit
) {
    val viewTreeObserver = viewTreeObserver
    val listener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnPreDrawListener(this)
            }
            action()
            // With cancelDraw true, returning false skips that draw pass.
            return !cancelDraw
        }
    }
    viewTreeObserver.addOnPreDrawListener(listener)
    postInvalidate()
}
