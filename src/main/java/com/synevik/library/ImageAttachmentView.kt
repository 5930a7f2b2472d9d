/*
 * A FrameLayout that shows one image attachment and routes taps and long presses to the listener.
 * It loads from the FileAttachment when there is one and otherwise from the text. A tap reports
 * the link found in the text together with the attachment.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import coil.clear
import com.synevik.library.utils.views.messages.HcMessageView

class ImageAttachmentView(
    context: Context,
    private val text: String?,
    private val imageSource: FileAttachment?,
    private val listener: HcMessageView.TextListener?,
) : FrameLayout(context),
    ThemeController.ThemeAware {

    /**
     * Passing true attaches the inflated layout straight to this view.
     */
    private val binding = ImageAttachmentBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        @Suppress("LeakingThis")
        bindContent()
    }

    private fun bindContent() {
        // Group 1 is the http or https part of the text up to an image-like ending. With no match,
        // or if matching throws, the whole text is used.
        val linkTarget = try {
            val regex = Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")
            val m = regex.find(text ?: "")
            m?.groups?.get(1)?.value ?: text
        } catch (e: Exception) {
            text
        }

        val hcImage = binding.hcImage
        // The attachment takes priority over the text. With neither, the old bitmap is dropped and
        // any pending load is cleared.
        if (imageSource != null) {
            hcImage.loadImageSource(imageSource)
        } else if (text != null) {
            hcImage.loadImage(text)
        } else {
            hcImage.setImageBitmap(null)
            hcImage.clear()
        }

        setOnClickListener {
            listener?.onLinkOpened(linkTarget, imageSource)
        }
        setOnLongClickListener {
            listener?.onActionRequested()
            // Returning true consumes the long press, so no tap follows it.
            return@setOnLongClickListener true
        }
    }

    /**
     * Left empty, so theme changes do not alter this view.
     */
    override fun applyTheme(themeController: ThemeController) {
    }
}
