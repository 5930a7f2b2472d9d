package com.synevik.library

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

/**
 * The icon of a file or article part: its icon, or a progress ring while it loads. A tap while
 * loading cancels, when cancellable.
 */
class FileIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeAware {

    private val icon = ImageView(context)
    private val progress = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    private var author = false
    private var loading = false
    private var cancelListener: (() -> Unit)? = null
    var isCancellable = true

    init {
        addView(icon, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progress, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        progress.max = 100
        setLoading(false)
        setOnClickListener { if (loading && isCancellable) cancelListener?.invoke() }
    }

    fun setImageResource(resId: Int) = icon.setImageResource(resId)

    fun setAuthor(author: Boolean) {
        this.author = author
    }

    fun setLoading(value: Boolean) {
        loading = value
        progress.visibility = if (value) VISIBLE else GONE
        progress.isIndeterminate = true
    }

    /** value runs from 0 to 1. */
    fun setProgress(value: Float) {
        progress.isIndeterminate = false
        progress.progress = (value * 100).toInt()
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        cancelListener = listener
    }

    override fun applyTheme(themeController: ThemeController) {
        val tint = ColorStateList.valueOf(themeController.getTintColor(author))
        icon.imageTintList = tint
        progress.indeterminateTintList = tint
        progress.progressTintList = tint
    }
}
