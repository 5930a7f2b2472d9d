package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.synevik.library.core.options.design.HCTheme

/**
 * The chat screens' theme and the colours read from it. Colours are named by their path in
 * HCTheme, e.g. "messageArea.backgroundColor"; author = true is the customer's own side.
 */
class ThemeController(private val context: Context) : ViewModel() {

    /**
     * A view that paints itself from the theme.
     */
    interface ThemeAware {
        fun applyTheme(themeController: ThemeController)
    }

    class CodeColors(@ColorInt private val textColor: Int) {
        @ColorInt
        fun textColor(): Int = textColor
    }

    private var theme: HCTheme = HCTheme.Builder().build()

    fun getTheme(): HCTheme = theme

    fun currentTheme(): HCTheme = theme

    fun setTheme(theme: HCTheme) {
        this.theme = theme
    }

    fun usesMainColor(): Boolean = theme.usesCustomMainColor()

    @ColorInt
    fun getMainColor(): Int = ContextCompat.getColor(context, theme.mainColor)

    @ColorInt
    fun getColor(path: String): Int =
        getColorOrNull(path) ?: throw IllegalArgumentException("No colour at $path")

    /**
     * The colour resource at the path ("area.property"), resolved; null when the theme sets none.
     */
    @ColorInt
    fun getColorOrNull(path: String): Int? {
        var value: Any? = theme
        for (name in path.split('.')) {
            value = value?.let { read(it, name) } ?: return null
        }
        return (value as? Int)?.let { ContextCompat.getColor(context, it) }
    }

    private fun read(target: Any, name: String): Any? {
        val getter = "get" + name.replaceFirstChar { it.uppercase() }
        val method = target.javaClass.methods.firstOrNull { it.parameterCount == 0 && (it.name == getter || it.name == name) }
            ?: throw IllegalArgumentException("No theme property $name in ${target.javaClass.simpleName}")
        return method.invoke(target)
    }

    /**
     * The bubble colour: the customer's is the main colour when one is set, else the outgoing
     * bubble colour; the agent's is a light grey.
     */
    @ColorInt
    fun getBubbleColor(author: Boolean): Int = when {
        !author -> INCOMING_BUBBLE_COLOR
        usesMainColor() -> getMainColor()
        else -> getColor("chatArea.outcomingBubbleColor")
    }

    @ColorInt
    fun getTextColor(author: Boolean): Int = getContrastColor(getBubbleColor(author))

    @ColorInt
    fun getMessageTextColor(author: Boolean): Int = getTextColor(author)

    @ColorInt
    fun getTintColor(author: Boolean): Int =
        if (author) getTextColor(true) else if (usesMainColor()) getMainColor() else getColor("chatArea.progressViewsColor")

    fun getBackgroundDrawable(author: Boolean): Drawable = bubble(getBubbleColor(author))

    fun getMessageBackground(author: Boolean): Drawable = getBackgroundDrawable(author)

    fun codeBackground(author: Boolean): Drawable = bubble(getTextColor(author).withAlpha(0.1f))

    fun codeColors(author: Boolean): CodeColors = CodeColors(getTextColor(author))

    private fun bubble(@ColorInt color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = context.resources.displayMetrics.density * BUBBLE_RADIUS_DP
    }

    private companion object {
        val INCOMING_BUBBLE_COLOR = Color.parseColor("#F1F1F4")
        const val BUBBLE_RADIUS_DP = 16f
    }
}
