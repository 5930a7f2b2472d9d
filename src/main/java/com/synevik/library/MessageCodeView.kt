/*
 * Displays a code string in an inflated message view, with the typeface and long-press handler
 * fixed at construction. Colours come from the ThemeController only when applyTheme runs, and they
 * depend on the author flag set before that call.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.synevik.library.utils.views.messages.HcMessageView

internal class MessageCodeView(
    context: Context,
    private val typeface: Typeface?,
    private val longClickListener: HcMessageView.TextListener?
) : FrameLayout(context), ThemeController.ThemeAware {

    var isAuthor = false
        private set

    private val binding = MessageViewBinding.inflate(LayoutInflater.from(context), this)

    init {
        setupListeners()
    }

    override fun applyTheme(themeController: ThemeController) {
        binding.messageView.apply {
            background = themeController.codeBackground(isAuthor)
            setTextColor(themeController.codeColors(isAuthor).textColor())
        }
    }

    private fun setupListeners() {
        binding.messageView.apply {
            // Without a typeface the inflated view keeps its own.
            if (this@MessageCodeView.typeface != null) this.typeface = this@MessageCodeView.typeface

            setOnLongClickListener {
                longClickListener?.onActionRequested()

                // Consumes the long press even when no listener was given.
                true
            }
        }
    }

    /**
     * Only stores the flag; the colours change on the next applyTheme.
     */
    fun setAuthor(isAuthor: Boolean) {
        this.isAuthor = isAuthor
    }

    fun setCode(code: String) {
        binding.messageView.text = code
    }
}
