/*
 * RecyclerView extensions that can drop the item animator and report how far the end item is
 * visible while scrolling. setVisibilityOnProgress turns that ratio into showing or hiding another
 * view.
 */
package com.synevik.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.removeItemAnimator() {
    this.itemAnimator = null
}

/**
 * The end item is position 0 in a reversed layout, otherwise the last adapter index. Each scroll
 * reports its visible bottom divided by its height, or 0 when that item has no view. The layout
 * manager must be a LinearLayoutManager, or the cast throws.
 */
internal fun RecyclerView.addProgressListener(progress: (Float) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if ((layoutManager as LinearLayoutManager).reverseLayout) {
                (layoutManager as LinearLayoutManager).findViewByPosition(0)
            } else {
                (layoutManager as LinearLayoutManager).findViewByPosition(adapter?.itemCount?.minus(1)
                        ?: 0)
            }
                    ?.let { targetView ->
                        val visibleRect = Rect()
                        this@addProgressListener.getHitRect(visibleRect)
                        targetView.getLocalVisibleRect(visibleRect)
                        // For example, a visible bottom of 80 on a 100-pixel view gives 0.8, and
                        // results are clamped to the range 0 to 1.
                        val completely = (visibleRect.bottom / targetView.height.toFloat()).coerceIn(0f, 1f)
                        progress(completely)
                    } ?: progress(0f)
        }
    })
}

/**
 * The listener is registered even when enabled is false; it then ignores every update.
 */
internal fun RecyclerView.setVisibilityOnProgress(progressView: View?, enabled: Boolean) {
    addProgressListener { progress ->
        if (!enabled) return@addProgressListener
        // Shown only above 0.95: 0.96 shows the view, while 0.95 hides it.
        progressView?.visibility = if (progress > 0.95f) View.VISIBLE else View.GONE
    }
}
