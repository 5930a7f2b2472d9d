/*
 * Reports the height of a view's visible on-screen rectangle to a callback after layout passes,
 * only when it differs from the last one reported. attach registers on the view's tree observer;
 * detach unregisters and drops the view and callback. A dead observer makes the listener remove
 * itself.
 */
package com.synevik.library

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardHeightListener : ViewTreeObserver.OnGlobalLayoutListener {

    private var view: View? = null
    private var action: ((height: Int) -> Unit)? = null
    /**
     * Starts at -1 so the first measurement, such as 0 or 800, is reported.
     */
    private var lastHeight = -1

    fun attach(view: View, action: (height: Int) -> Unit) {
        this.view = view
        this.action = action
        this.view?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        if (view == null) return
        if (view?.viewTreeObserver?.isAlive == false) {
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            return
        }
        val rect = Rect()
        view?.getGlobalVisibleRect(rect)
        // Visible height: a rectangle with top 100 and bottom 900 gives 800.
        val navigationBarHeight = rect.bottom - rect.top
        // Only a change is reported: the action lays the view out again, which calls this again.
        if (navigationBarHeight == lastHeight) return
        lastHeight = navigationBarHeight
        action?.invoke(navigationBarHeight)
    }

    fun detach() {
        Logger.debug("GlobalLayoutListener", "view is null: ${view == null}")
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        action = null
        view = null
    }
}
