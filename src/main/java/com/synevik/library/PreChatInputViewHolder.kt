/*
 * Binds one pre-chat form field row in a RecyclerView and styles its hint text, picker arrow and
 * progress indicator from the pre-chat theme. bindItem sets the hint and colours and routes clicks
 * to the listener. setText and setLoading later update the same binding without a rebind.
 */
package com.synevik.library

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

internal class PreChatInputViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {
    private val binding: ChatItemBinding = ChatItemBinding.bind(itemView)

    fun bindItem(item: FormField, listener: PreChatAdapter.PreChatListener) {
        val prechatTheme = theme.preChatTheme
        // A string resource id takes precedence over the plain hint; when hintRes is null, the
        // item's hint is used as is.
        val hint = item.hintRes?.let { binding.root.context.getString(it) } ?: item.hint
        with(binding) {
            tvChatHint.text = hint
            tvChatHint.setTextColor(itemView.context.getColorCompat(prechatTheme.inputFieldTextColor))
            tvChatHint.setBackgroundResource(prechatTheme.inputFieldBackgroundDrawableRes)
            tvChatHint.setHintTextColor(itemView.context.getColorCompat(prechatTheme.inputFieldTextHintColor))
            // A click reports only the field's attribute to the listener, not the whole item.
            tvChatHint.setOnClickListener { listener.onActionSelected(item.attribute) }
            pickerIndicator.setColorFilter(
                PorterDuffColorFilter(
                    binding.root.context.getColorCompat(prechatTheme.inputFieldTextColor),
                    PorterDuff.Mode.SRC_IN
                )
            )
            progressIndicator.setIndicatorColor(
                itemView.context.getColorCompat(prechatTheme.inputFieldTextHintColor)
            )
        }
    }

    fun setText(text: String?) {
        binding.tvChatHint.text = text
    }

    fun setLoading(loading: Boolean) = with(binding) {
        progressIndicator.isVisible = loading
        // Loading swaps the picker arrow for the progress indicator; isGone removes the arrow from
        // layout rather than only hiding it.
        pickerIndicator.isGone = loading
    }
}
