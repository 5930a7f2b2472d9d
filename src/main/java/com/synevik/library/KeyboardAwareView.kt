/*
 * A FrameLayout that stays hidden until the soft keyboard opens, then takes the keyboard's height.
 * On attach, setRoot creates a KeyboardHeightPopup on the root view; its callback shows or hides
 * the view and resizes it. On detach the popup is released. All heights pass through setNewHeight,
 * which never goes below the 250 dp default and records each height it applies.
 */
package com.synevik.library

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import java.lang.ref.WeakReference

open class KeyboardAwareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created in setRoot; released and cleared on detach or by releaseKeyboardListener.
     */
    private var keyboardListener: KeyboardHeightPopup? = null

    private val defaultHeight: Int
        get() = context.dpToPx(250)

    /**
     * The last height setNewHeight applied; null until the first change, and used when a
     * non-positive height arrives.
     */
    private var savedHeight: Int? = null

    /**
     * When false, the keyboard callback returns early and leaves visibility and height untouched.
     */
    var isAttachedToKeyboardEvents: Boolean = true

    fun releaseKeyboardListener() {
        keyboardListener?.release()
        keyboardListener = null
    }

    private fun setNewHeight(height: Int) {
        // A non-positive height falls back to the last applied height
        val newHeight = (if (height <= 0) savedHeight ?: defaultHeight else height)
            .coerceAtLeast(
                defaultHeight
            )
        // this.height is the laid-out height, which is 0 before the first layout, so the init call
        // still assigns params. Skipping equal heights avoids a needless layout request.
        if (this.height == newHeight) return
        layoutParams = layoutParams.apply { this.height = newHeight }
        savedHeight = newHeight
    }

    fun show() {
        visibility = View.VISIBLE
        // Reapplies the current height; before layout that height is 0, so savedHeight or the
        // default is used instead.
        setNewHeight(height)
    }

    fun hide() {
        visibility = View.GONE
    }

    fun isDisplayed() = visibility == View.VISIBLE

    /**
     * Placed after the property declarations so savedHeight is already initialised. It supplies
     * match-parent params when there are none, so setNewHeight has params to change.
     */
    init {
        if (layoutParams == null) {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight)
        }
        visibility = View.GONE
        setNewHeight(defaultHeight)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Hands the topmost view of the attached hierarchy to setRoot.
        setRoot(rootView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseKeyboardListener()
    }

    /**
     * The root is held through a WeakReference, so the popup does not keep it alive.
     */
    fun setRoot(chatRootLayout: View) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        keyboardListener = KeyboardHeightPopup(
            context,
            windowManager,
            WeakReference(chatRootLayout),
            object : KeyboardHeightPopup.KeyboardStateListener {
                override fun onKeyboardStateChanged(
                    keyboardHeight: Int,
                    keyboardOpen: Boolean,
                    isLandscape: Boolean
                ) {
                    if (!isAttachedToKeyboardEvents) return

                    Logger.log(
                        "UnderKeyboardView",
                        "keyboardHeight: $keyboardHeight, keyboardOpen: $keyboardOpen, isLandscape: $isLandscape"
                    )
                    (if (keyboardOpen) VISIBLE else GONE).let { visibility = it }
                    // The height changes only on open; when the keyboard closes, the view goes
                    // GONE and keeps its last height.
                    if (keyboardOpen) setNewHeight(keyboardHeight)
                }
            }
        ).also {
            // post defers the first updateKeyboardHeight until the current UI-thread work has
            // finished.
            post {
                it.updateKeyboardHeight()
            }
        }
    }
}
