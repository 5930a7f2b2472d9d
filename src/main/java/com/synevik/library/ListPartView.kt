package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import com.synevik.library.utils.views.messages.HcMessageView

/**
 * A list in a message: each item is drawn as a message view of its own, one under another, with
 * the enclosing message's side, typeface, listener, width cap and theme.
 */
internal class ListPartView(context: Context) : LinearLayout(context), ThemeController.ThemeAware {

    private var author = false
    private var typeface: Typeface? = null
    private var themeController: ThemeController? = null

    var textListener: HcMessageView.TextListener? = null
    var maxWidthParent: Int = 0
    var maxWidthPercent: Float = 2f / 3

    init {
        orientation = VERTICAL
    }

    fun setAuthor(isAuthor: Boolean) {
        author = isAuthor
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    override fun applyTheme(themeController: ThemeController) {
        this.themeController = themeController
    }

    fun setParts(items: List<MessageBlock>?) {
        removeAllViews()
        items.orEmpty().forEach { item ->
            addView(HcMessageView(context).apply {
                setAuthor(author)
                setTypeface(this@ListPartView.typeface)
                textListener = this@ListPartView.textListener
                maxWidth = maxWidthParent
                maxWidthPercent = this@ListPartView.maxWidthPercent
                this@ListPartView.themeController?.let { applyTheme(it) }
                setParts(listOf(item))
            })
        }
    }
}
