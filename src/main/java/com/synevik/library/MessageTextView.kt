package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.synevik.library.utils.views.messages.HcMessageView

/**
 * A message's text part. render() makes its links tappable: mail and phone links go to the
 * listener's onEmailClicked/onPhoneClicked, other links to onLinkOpened.
 */
internal class MessageTextView(
    context: Context,
    typeface: Typeface?,
    private val colorScheme: ColorScheme,
    private val textListener: HcMessageView.TextListener?,
) : FrameLayout(context) {

    val textView = AppCompatTextView(context)

    init {
        textView.typeface = typeface
        textView.setTextColor(colorScheme.borderColor)
        textView.setLinkTextColor(colorScheme.primaryColor)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun render() {
        val text = SpannableString(textView.text)
        val listener = textListener ?: return
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val url = span.url
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    when {
                        url.startsWith("mailto:") -> listener.onEmailClicked(url.removePrefix("mailto:"))
                        url.startsWith("tel:") -> listener.onPhoneClicked(url.removePrefix("tel:"))
                        else -> listener.onLinkOpened(url, null)
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
