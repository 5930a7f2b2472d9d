/*
 * Keeps online-status dots for several users inside one FrameLayout, keyed by user id in a
 * SparseArray. addOnlineView creates each dot on a later UI pass and places it relative to an
 * anchor view. setOnlineStatus and setActive then update the stored dots. Colors from setColors
 * apply only to dots created afterwards, since createOnlineView reads them.
 */
package com.synevik.library

import android.content.Context
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.util.forEach
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView

class OnlineIndicatorContainer(parentView: FrameLayout) {

    private val container: FrameLayout = parentView
    private val context: Context

    @ColorRes
    private var defaultColor = R.color.hc_color_white

    @ColorRes
    private var onlineBackgroundColor = R.color.hc_color_online_bg

    @ColorRes
    private var currentColor = defaultColor

    private val onlineViews = SparseArray<HCOnlineView>()

    /**
     * Passed to each dot on a status change; while it is false, the dots are animated out.
     */
    private var active = true

    init {
        context = parentView.context
    }

    fun setColors(@ColorRes avatarStrokeColor: Int, @ColorRes onlineIndicatorColor: Int) {
        this.currentColor = avatarStrokeColor
        this.onlineBackgroundColor = onlineIndicatorColor
    }

    fun setOnlineStatus(isOnline: Boolean, userId: Int) {
        // An id that was never added gives null from the SparseArray, and the call is ignored.
        val view = onlineViews[userId]
        view?.setOnline(isOnline, active)
    }

    fun setActive(value: Boolean) {
        active = value
        onlineViews.forEach { _, view ->
            if (active) {
                view.refreshVisibility()
            } else {
                view.animateOut()
            }
        }
    }

    fun addOnlineView(parentView: View?, id: Int) {
        // Posting defers creation, so the anchor's measuredWidth and layoutParams are read when
        // the runnable runs, not at call time. Reusing an id replaces the map entry, while the
        // older dot stays in the container.
        container.post {
            val onlineView = createOnlineView(parentView)
            onlineViews.put(id, onlineView)
            container.addView(onlineView)
        }
    }

    fun clearViews() {
        // Only empties the id map; dots already added remain children of the container.
        onlineViews.clear()
    }

    private fun createOnlineView(parentView: View?): HCOnlineView {
        val onlineView = HCOnlineView(context)
        onlineView.id = View.generateViewId()
        onlineView.tag = "HCOnliner"
        onlineView.setColorResources(defaultColor, currentColor, onlineBackgroundColor)
        if (parentView != null) {
            // The anchor must carry MarginLayoutParams, or this cast throws ClassCastException.
            val marginLayoutParams = parentView.layoutParams as ViewGroup.MarginLayoutParams
            val size = DimensionUtils.getDimenSize(onlineView.context, R.dimen.hc_onliner_size)
            // Place the indicator at 3.2/5 of the anchor view's width, counted from its left margin
            val value = (parentView.measuredWidth * 3.2 / 5).toInt() + marginLayoutParams.leftMargin
            // For example, a 100 px wide anchor with an 8 px left margin puts the dot 64 + 8 = 72
            // px from the left, aligned to the top.
            val layoutParams = FrameLayout.LayoutParams(size, size, Gravity.TOP)
            layoutParams.setMargins(value, onlineView.context.dpToPxValue(0), 0, 0)
            onlineView.layoutParams = layoutParams
        } else {
            val tag = OnlineIndicatorContainer::class.java.simpleName
            Logger.d(tag, "parentView is null")
        }
        return onlineView
    }

    @Suppress("unused", "EmptyMethod")
    companion object
}
