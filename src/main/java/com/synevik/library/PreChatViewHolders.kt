package com.synevik.library

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

/** The pre-chat form's welcome line. */
internal class TitleViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
        (itemView as TextView).setTextColor(
            ContextCompat.getColor(itemView.context, theme.preChatTheme.inputFieldTextColor)
        )
    }
}

/**
 * One input of the pre-chat form: its hint, the keyboard its attribute needs (email, phone), and
 * Done on the last input. Every change goes to the listener under the field's key.
 */
internal class InputViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val input = itemView as EditText
    private var watcher: TextWatcher? = null

    fun bind(item: FormField, isLast: Boolean, listener: PreChatAdapter.PreChatListener) {
        val context = itemView.context
        watcher?.let(input::removeTextChangedListener)
        input.hint = item.hintRes?.let(context::getString) ?: item.hint
        input.setText(item.text)
        input.setTextColor(ContextCompat.getColor(context, theme.preChatTheme.inputFieldTextColor))
        input.setHintTextColor(ContextCompat.getColor(context, theme.preChatTheme.inputFieldTextHintColor))
        input.setBackgroundResource(theme.preChatTheme.inputFieldBackgroundDrawableRes)
        input.inputType = when (item.attribute) {
            FormField.Attribute.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            FormField.Attribute.PHONE -> InputType.TYPE_CLASS_PHONE
            else -> InputType.TYPE_CLASS_TEXT
        }
        input.imeOptions = if (isLast) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                item.text = s?.toString()
                listener.onInputChanged(item.key, item.text)
            }
        }.also(input::addTextChangedListener)
    }
}

/** The pre-chat form's submit button, in the theme's main colour. */
internal class ButtonViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    fun bind(listener: PreChatAdapter.PreChatListener) {
        val button = itemView as Button
        val color = if (theme.usesCustomMainColor()) theme.mainColor else R.color.hc_main_color
        button.setBackgroundColor(ContextCompat.getColor(itemView.context, color))
        button.setOnClickListener { listener.onSubmit() }
    }
}

/** Row spacing the pre-chat form's decoration asks its adapter for. */
internal interface DecoratorListener {
    fun getItemPadding(position: Int): Int
    fun getItemSpacing(position: Int): Int
    fun getItemTopMargin(position: Int): Int
}
