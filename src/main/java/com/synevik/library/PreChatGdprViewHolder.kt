/*
 * Binds a GDPR consent row in a pre-chat form: a checkbox icon, plus text whose embedded link
 * opens the item's text through the listener. The holder keeps the checked state itself. A click
 * on the icon or on the plain text flips that state and reports the new value through
 * onItemChecked. showError and applyColor repaint the icon and text, and the colour stays until
 * the next repaint.
 */
package com.synevik.library

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

internal class PreChatGdprViewHolder(itemView: View, private val theme: HCTheme) :
    RecyclerView.ViewHolder(itemView) {
    private val binding = GdprItemBinding.bind(itemView)

    private var checked = false

    fun bind(item: FormField, listener: PreChatAdapter.PreChatListener) {
        val preChatTheme = theme.preChatTheme
        val context = binding.root.context

        // Link colour: the theme's main colour when it is customised, otherwise the GDPR link
        // colour, falling back to the input text colour.
        val checkedColor = getColor(
            context,
            if (theme.usesCustomMainColor())
                theme.mainColor
            else
                preChatTheme.gdprLinkTextColor ?: preChatTheme.inputFieldTextColor
        )

        val iconColor = getColor(context, preChatTheme.inputFieldTextColor)

        binding.iconView.apply {
            val filter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            colorFilter = filter

            setOnClickListener {
                notifyClicked(listener, item)
            }
        }

        val linkString =
            binding.root.context.getString(R.string.hc_pre_chat_gdpr_link_text)
        val fullString =
            binding.root.context.getString(R.string.hc_pre_chat_gdpr, linkString)

        val builder = SpannableStringBuilder(fullString)
        // The format string inserts the link text, which is then located so both spans cover
        // exactly it; e.g. a 12-character link at index 20 spans 20 until 32.
        val linkStartPos = builder.indexOf(linkString)

        builder.setSpan(
            GdprLinkSpan(item, listener),
            linkStartPos,
            linkStartPos + linkString.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val colorSpan = ForegroundColorSpan(checkedColor)
        builder.setSpan(
            colorSpan,
            linkStartPos,
            linkStartPos + linkString.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        binding.textView.apply {
            text = builder
            setTextColor(itemView.resolveColor(preChatTheme.inputFieldTextColor))
            setHintTextColor(itemView.resolveColor(preChatTheme.inputFieldTextHintColor))
            // Needed for the ClickableSpan to receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            setOnClickListener {
                // A click on the link span leaves a selection; only plain text clicks toggle
                if (!(binding.textView.selectionStart == -1 && this.selectionEnd == -1)) return@setOnClickListener

                notifyClicked(listener, item)

                // Once checked, repaint with the normal icon colour, removing any error red left
                // by showError.
                if (checked) applyTintColor(iconColor)
            }
        }

        // Redraws the icon from the holder's stored state, not from the item.
        setChecked(checked)
    }

    /**
     * SRC_IN replaces the icon's colours with the given one; the link keeps its own
     * ForegroundColorSpan colour over the new text colour.
     */
    fun applyColor(@ColorInt color: Int) {
        binding.iconView.apply {
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            colorFilter = filter
        }

        binding.textView.setTextColor(color)
    }

    fun applyTintColor(@ColorInt color: Int) {
        applyColor(color)
    }

    private class GdprLinkSpan(
        private val item: FormField,
        private val listener: PreChatAdapter.PreChatListener
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // A null item text makes the link do nothing.
            item.text?.let { listener.onLinkClicked(it) }
        }
    }

    private fun notifyClicked(listener: PreChatAdapter.PreChatListener, item: FormField) {
        // Toggles first so the listener receives the new state.
        toggle()
        listener.onItemChecked(item, checked)
    }

    private fun toggle() {
        setChecked(!checked)
    }

    fun setChecked(value: Boolean) {
        // Changes the state and icon only; the listener is not notified.
        checked = value
        val resource =
            if (checked) R.drawable.ic_check_box
            else R.drawable.ic_check_box_blank

        binding.iconView.setImageResource(resource)
    }

    fun showError() {
        getColor(itemView.context, R.color.hc_color_red_error)
            .also(::applyColor)
    }
}
