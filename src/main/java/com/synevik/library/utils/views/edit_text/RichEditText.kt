/*
 * An emoji-capable edit text that accepts GIFs and images committed by the keyboard and passes
 * them to a Listener. onCreateInputConnection advertises the accepted MIME types and wraps the
 * connection so that commits reach onCommitContent. onCommitContent requests read permission when
 * the keyboard granted it, then calls handleContent. handleContent reports a link URI as a string
 * when one exists, and otherwise wraps the content URI in a FileAttachment.
 */
package com.synevik.library.utils.views.edit_text

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.emoji.widget.EmojiAppCompatEditText
import com.synevik.library.FileAttachment

internal class RichEditText : EmojiAppCompatEditText {

    var listener: Listener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setStopTypingDelay(delay: Long) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    /**
     * If the base connection is null, the !! throws inside the try and the catch returns ic, so
     * the method returns null. The same fallback applies when wrapping fails.
     */
    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(editorInfo)
        return try {
            // The MIME list is set before wrapping, so it stays on editorInfo even when the
            // wrapper cannot be created.
            EditorInfoCompat.setContentMimeTypes(
                editorInfo,
                arrayOf("image/gif", "image/*", "image/jpg", "image/png")
            )
            val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, opts ->
                onCommitContent(
                    this,
                    inputContentInfo,
                    flags,
                    opts
                )
            }
            InputConnectionCompat.createWrapper(ic!!, editorInfo, callback)
        } catch (e: Exception) {
            ic
        }?.let {
            return it
        }?: ic
    }

    private fun handleContent(data: InputContentInfoCompat) {
        val url = data.linkUri?.toString()
        when {
            // A missing or blank linkUri falls through to the content-URI branch. With no
            // listener, the safe call skips its argument, so no FileAttachment is created.
            !url.isNullOrBlank() -> listener?.onUriReceived(url)
            else -> listener?.onContentReceived(
                FileAttachment(context, data.contentUri)
            )
        }
    }

    interface Listener {
        fun onUriReceived(uri: String)
        fun onContentReceived(attachment: FileAttachment)
    }

    companion object {

        /**
         * Returning true tells the input method the content was accepted, and opts is not read.
         */
        private fun onCommitContent(
            editText: RichEditText,
            inputContentInfo: InputContentInfoCompat,
            flags: Int,
            opts: Bundle?
        ): Boolean {
            // On API 25+, when this grant flag is set, requestPermission() must succeed before the content is
            // handled. If it throws, the commit is rejected with false.
            val lacksPermission = (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
            if (Build.VERSION.SDK_INT >= 25 && lacksPermission) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return false
                }
            }
            // This line is reached only when no permission request was needed or the request
            // succeeded.
            editText.handleContent(inputContentInfo)
            return true
        }

    }
}
