package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker
import android.widget.FrameLayout
import com.synevik.library.ChatMessage
import com.synevik.library.NumericKeyboardView
import com.synevik.library.ThemeController
import java.util.Calendar

/**
 * The picker that stands in for the soft keyboard when the bot asks for a number (the numeric
 * keypad, with a dot for FLOAT) or a date. While attached to keyboard events, the screen's back
 * press closes it first.
 */
class UnderKeyboardAdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeAware {

    interface Listener {
        fun onTextSubmit(text: String)
        fun onBackspace()
        fun onDateChanged(year: Int, month: Int, day: Int)
    }

    private var listener: Listener? = null
    private var themeController: ThemeController? = null
    var isAttachedToKeyboardEvents = true
        private set

    init {
        visibility = GONE
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setAttachedToKeyboardEvents(attached: Boolean) {
        isAttachedToKeyboardEvents = attached
    }

    /** Shows the picker for INT, FLOAT or DATE; other types show nothing. */
    fun show(type: ChatMessage.InputParameters.ParameterType) {
        clearViews()
        when (type) {
            ChatMessage.InputParameters.ParameterType.INT,
            ChatMessage.InputParameters.ParameterType.FLOAT -> addView(createKeyboard(type))
            ChatMessage.InputParameters.ParameterType.DATE -> addView(createDatePicker())
            else -> return
        }
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    /** Hides the picker and drops its views. */
    fun dismiss() {
        hide()
        clearViews()
    }

    fun clearViews() = removeAllViews()

    private fun createKeyboard(type: ChatMessage.InputParameters.ParameterType) =
        NumericKeyboardView(context).apply {
            setDotVisible(type == ChatMessage.InputParameters.ParameterType.FLOAT)
            themeController?.let { applyTheme(it) }
            setListener(object : NumericKeyboardView.KeyListener {
                override fun onKeyInput(key: String) {
                    listener?.onTextSubmit(key)
                }

                override fun onBackspace() {
                    listener?.onBackspace()
                }
            })
        }

    /** The listener gets the month from 1 to 12. */
    private fun createDatePicker() = DatePicker(context).apply {
        val now = Calendar.getInstance()
        init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
            listener?.onDateChanged(year, month + 1, day)
        }
    }

    override fun applyTheme(themeController: ThemeController) {
        this.themeController = themeController
    }
}
