/*
 * Numeric keypad view inflated from a layout, where the direct children of the key container act
 * as keys. At construction every TextView child and ImageView child gets a click handler. A
 * TextView press sends its text to the single KeyListener, an ImageView press sends backspace, and
 * each press then gives haptic feedback. applyTheme recolors those same children from a
 * ThemeController, and the dot key can be hidden without moving the others.
 */
package com.synevik.library

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

class NumericKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs), ThemeController.ThemeAware {

    /**
     * Holds one listener at a time; until it is set, presses only give haptic feedback.
     */
    private var listener: KeyListener? = null

    init {
        // Inflation must come before bindKeys, which looks up the container inside the inflated
        // layout.
        inflate(context, R.layout.layout_hc_numeric_keyboard, this)
        bindKeys()
    }

    override fun applyTheme(themeController: ThemeController) {
        val tint = themeController.getTintColor(false)
        // Text keys take the input-field text color, and icon keys are tinted with the tint color.
        val barColor = themeController.getColor("messageArea.inputFieldTextColor")
        val rowContainer = requireViewById<ViewGroup>(R.id.hc_keyboard_container)
        rowContainer.children.forEach {
            when (it) {
                is TextView -> {
                    it.background = themeController.getBackgroundDrawable(false)
                    it.setTextColor(barColor)
                }
                is ImageView -> {
                    it.background = themeController.getBackgroundDrawable(false)
                    it.colorFilter = PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN)
                }
            }
        }

    }

    fun setDotVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the dot's space, so the other keys stay in place.
        requireViewById<TextView>(R.id.hc_num_dot).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun bindKeys() {
        val rowContainer = requireViewById<ViewGroup>(R.id.hc_keyboard_container)
        // Only direct children of the container are wired, and views of other types get no
        // handler.
        rowContainer.children.forEach {
            when (it) {
                is TextView, is ImageView -> { it.setOnClickListener { view -> dispatchKeyPress(view) } }
            }
        }
    }

    private fun dispatchKeyPress(v: View) {
        when (v) {
            is TextView -> listener?.onKeyInput(v.text?.toString() ?: "")
            is ImageView -> listener?.onBackspace()
        }
        // Haptic feedback runs on every press, even when no listener is set.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    fun setListener(listener: KeyListener) {
        this.listener = listener
    }

    interface KeyListener {
        fun onKeyInput(key: String)
        fun onBackspace()
    }
}
