/*
 * Reports the soft keyboard's height and open state by watching an invisible, full-height popup
 * window. The constructor builds a popup with zero width and full height, attaches a layout
 * listener to its own content view and shows it straight away. With resize mode set, each layout
 * pass calls updateKeyboardHeight, which compares the popup's visible frame to the tallest frame
 * seen in the current orientation. release detaches the listener and dismisses the popup.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import java.lang.ref.WeakReference

@Suppress("MemberVisibilityCanBePrivate")
class KeyboardHeightPopup : PopupWindow {
    private val windowManager: WindowManager
    private var parentView: WeakReference<View?>
    private var listener: KeyboardStateListener?
    private var maxBottom: Int = 0
    /**
     * Orientation flag of the stored maxBottom; null until the first update, so the first call
     * always resets.
     */
    private var maxBottomIsPortrait: Boolean? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun interface KeyboardStateListener {
        fun onKeyboardStateChanged(
            height: Int,
            isOpen: Boolean,
            isLandscape: Boolean
        )
    }

    constructor(
        activity: Context?,
        windowManager: WindowManager,
        parentView: WeakReference<View?>,
        listener: KeyboardStateListener?
    ) : super(activity) {
        this.windowManager = windowManager
        // The content view is a fresh LinearLayout held weakly; the parentView argument serves
        // only as the anchor for showAtLocation below.
        this.parentView = WeakReference(LinearLayout(activity))
        getParentView()?.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        this.listener = listener
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            updateKeyboardHeight()
        }
        getParentView()?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener!!)

        contentView = getParentView()
        softInputMode = (
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup out of sight, while full height lets its frame shrink as the
        // keyboard resizes it.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))

        showAtLocation(parentView.get(), Gravity.NO_GRAVITY, 0, 0)
    }

    private fun getParentView(): View? = parentView.get()

    fun updateKeyboardHeight() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val rect = Rect()
        getParentView()?.getWindowVisibleDisplayFrame(rect)

        // True when the display is wider than tall; this value is passed to the listener as
        // isLandscape.
        val isPortrait = metrics.widthPixels > metrics.heightPixels
        // maxBottom only grows within one orientation, so it holds the tallest frame seen there,
        // taken as the keyboard-closed bottom; a rotation starts it again.
        if (isPortrait != maxBottomIsPortrait) {
            maxBottom = 0
            maxBottomIsPortrait = isPortrait
        }
        if (rect.bottom > maxBottom) {
            maxBottom = rect.bottom
        }

        val keyboardHeight = (maxBottom - rect.bottom).let {
            // Gaps under 100 px count as closed: with maxBottom 2000, a bottom of 1200 gives 800
            // (open), while 1950 gives 50, reported as 0.
            if (it < 100) {
                0
            } else {
                it
            }
        }
        val isShown = keyboardHeight > 0

        listener?.onKeyboardStateChanged(keyboardHeight, isShown, isPortrait)
    }

    @Suppress("unused")
    fun release() {
        // After this the listener is null, so any later updateKeyboardHeight call reports nothing.
        getParentView()?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        parentView.clear()
        layoutListener = null
        listener = null
        dismiss()
    }
}
