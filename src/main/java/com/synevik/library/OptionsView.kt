package com.synevik.library

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.synevik.library.ChatMessage.Option

/**
 * The bot's answer choices as buttons: yes/no side by side, a choice list one under another.
 * A tap reports its option to the listener.
 */
class OptionsView(context: Context) : LinearLayout(context), ThemeController.ThemeAware {

    enum class Type { BOOLEAN, OPTION_SELECTION }

    interface Listener {
        fun onItemSelected(item: Option)
    }

    private var listener: Listener? = null
    private var themeController: ThemeController? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun applyTheme(themeController: ThemeController) {
        this.themeController = themeController
    }

    fun setItems(options: List<Option>, type: Type) {
        removeAllViews()
        orientation = if (type == Type.BOOLEAN) HORIZONTAL else VERTICAL
        val padding = context.resources.displayMetrics.density.times(12).toInt()
        options.forEach { option ->
            val button = AppCompatTextView(context).apply {
                text = option.text ?: option.value
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                themeController?.let {
                    background = it.getBackgroundDrawable(true)
                    setTextColor(it.getTextColor(true))
                }
                setOnClickListener { listener?.onItemSelected(option) }
            }
            val params = if (type == Type.BOOLEAN) {
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            } else {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            params.setMargins(padding / 4, padding / 4, padding / 4, padding / 4)
            addView(button, params)
        }
    }
}
