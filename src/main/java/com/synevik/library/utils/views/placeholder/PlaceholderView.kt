/*
 * A frame view that shows a placeholder, either a message with an optional icon and subtitle or a
 * loader, built from a binding inflated into itself. The show methods make the container visible,
 * hide the loader and fill in the title, subtitle and icon. The string-resource variants resolve
 * their text through the context and pass it to those methods. A keyboard height listener is
 * attached in onAttachedToWindow and detached in onDetachedFromWindow. It feeds heights to
 * applyHeight, which resizes the container and the content frame together.
 */
package com.synevik.library.utils.views.placeholder

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.updateLayoutParams
import com.synevik.library.KeyboardHeightListener
import com.synevik.library.PlaceholderBinding

class PlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToParent true makes the bound views children of this frame from
     * construction on.
     */
    private val binding = PlaceholderBinding.inflate(LayoutInflater.from(context), this, true)
    private val sizeObserver = KeyboardHeightListener()

    init {
        // hide loader initially
        binding.loader.hide()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each height the listener reports goes through applyHeight's equality check before any
        // layout parameters change.
        sizeObserver.attach(this, ::applyHeight)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sizeObserver.detach()
    }

    fun setPlaceholderColor(@ColorInt colorInt: Int) {
        binding.title.setTextColor(colorInt)
        binding.placeholdersSubtitle.setTextColor(colorInt)
    }

    /**
     * True starts the loader and leaves the container's visibility as it was; false hides the
     * container and stops the loader.
     */
    fun setPlaceholderShown(shown: Boolean) {
        if (shown) {
            setLoading(true)
        } else {
            hideContent()
        }
    }

    /**
     * The container becomes GONE either way, and the flag only picks the loader call. The default
     * true stops it, while false shows it beside an empty placeholder.
     */
    fun hideContent(hide: Boolean = true) {
        binding.placeholderContainer.visibility = View.GONE
        if (hide) {
            binding.loader.stop()
        } else {
            binding.loader.show()
        }
    }

    fun showMessage(text: CharSequence, @DrawableRes messageIcon: Int?) {
        binding.placeholderContainer.visibility = View.VISIBLE
        // The subtitle is hidden here, so a subtitle left by showTitleAndSubtitle does not stay
        // under a plain message.
        binding.placeholdersSubtitle.visibility = View.GONE
        binding.loader.hide()

        // A null icon hides the image view, and an id shows it and sets the image, so an earlier
        // icon is never left showing.
        binding.icon.visibility = if (messageIcon != null) View.VISIBLE else View.GONE
        if (messageIcon != null) {
            binding.icon.setImageResource(messageIcon)
        }

        binding.title.text = text
    }

    fun showMessageRes(@StringRes message: Int, @DrawableRes messageIcon: Int? = null) {
        context.getString(message).let { messageText ->
            showMessage(messageText, messageIcon)
        }
    }

    fun showTextRes(@StringRes text: Int, @DrawableRes messageIcon: Int? = null) {
        context.getString(text).let { message ->
            showMessage(message, messageIcon)
        }
    }

    fun showTitleAndSubtitle(
        title: CharSequence,
        subtitle: CharSequence,
        @DrawableRes titleIcon: Int?
    ) {
        binding.placeholderContainer.visibility = View.VISIBLE
        // A blank subtitle, such as whitespace only, hides its view, although its text is still
        // set below.
        binding.placeholdersSubtitle.visibility = if (subtitle.isNotBlank()) View.VISIBLE else View.GONE
        binding.loader.hide()

        binding.icon.visibility = if (titleIcon != null) View.VISIBLE else View.GONE
        if (titleIcon != null) {
            binding.icon.setImageResource(titleIcon)
        }

        binding.title.text = title
        binding.placeholdersSubtitle.text = subtitle
    }

    fun showTitleRes(@StringRes title: Int, @StringRes subtitle: Int, @DrawableRes titleIcon: Int?) {
        val titleText = context.getString(title)
        val subtitleText = context.getString(subtitle)

        showTitleAndSubtitle(titleText, subtitleText, titleIcon)
    }

    fun setLoading(showLoading: Boolean = true) {
        if (showLoading) {
            binding.loader.start()
        } else {
            // Passing false calls hide on the loader, whereas hideContent's default calls stop.
            binding.loader.hide()
        }
    }

    fun setIconColor(@ColorInt colorInt: Int) {
        // SRC_IN paints the colour over the icon's pixels and keeps their alpha, so the shape
        // stays and only the colour changes.
        binding.icon.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
    }

    fun hide() {
        binding.loader.hide()
        binding.placeholderContainer.visibility = View.GONE
    }

    fun setProgressColor(@ColorInt color: Int) {
        binding.loader.setIndicatorColor(color)
    }

    private fun applyHeight(height: Int) {
        // Setting a height again requests a layout, whose global layout reports it again: only a
        // new height is applied.
        if (binding.contentFrame.layoutParams.height == height) return
        // Both views get the same height, and the check above reads only contentFrame. A report of
        // 600 sets both to 600, and a second report of 600 returns early.
        binding.placeholderContainer.updateLayoutParams {
            this.height = height
        }
        binding.contentFrame.updateLayoutParams {
            this.height = height
        }
    }
}
