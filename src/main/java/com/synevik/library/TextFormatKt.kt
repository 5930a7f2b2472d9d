/*
 * Text helpers for views: a readable byte-size formatter, rendering of themed text with a fallback
 * to the raw string, and a span that puts a tinted drawable in front of text.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

fun Long.formatByteCount(si: Boolean = true): String {
    val unit = if (si) 1000 else 1024
    // Values below one unit, negatives included, print as plain bytes. This keeps exp at 1 or more
    // for the prefix lookup.
    if (this < unit) return "$this B"
    val count = toDouble()
    // exp is the highest power of the unit that fits: with si, 1,500,000 gives ln(1.5e6)/ln(1000)
    // ≈ 2.06, so exp is 2, the prefix is "M" and the output is "1.5 MB".
    val exp = (ln(count) / ln(unit.toDouble())).toInt()
    // Binary mode appends "i": 2048 with si false gives exp 1 and "2.0 KiB".
    val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + (if (si) "" else "i")
    return String.format(Locale.ENGLISH, "%.1f %sB", count / unit.toDouble().pow(exp.toDouble()), pre)
}

fun TextView.setThemedText(theme: ColorScheme, text: String?) {
    if (text == null) {
        this.text = null
        return
    }
    this.text = createThemedText(this.context, theme, text)
        .render()
    // If rendering produces null or empty text, the raw string is shown so the view is not left
    // blank.
    if (this.text.isNullOrEmpty()) {
        this.text = text
    }
}

internal fun createThemedText(context: Context, theme: ColorScheme, text: String): EmojiSpannable {
    return EmojiSpannable(context, theme, text)
}

@Suppress("SameParameterValue")
internal fun createIconSpan(
    context: Context,
    @DrawableRes res: Int,
    @ColorInt color: Int,
    text: String,
    size: Float
): SpannableString {

    val paint = Paint()
    paint.textSize = size
    val fontMetrics = paint.fontMetricsInt
    // The leading "* " reserves the character at index 0, which the image span draws over.
    val textWithIcon = SpannableString("* $text")

    // If the drawable cannot be loaded, the text keeps its plain asterisk.
    ResourcesCompat.getDrawable(context.resources, res, null)?.let { icon ->
        val topHeight = fontMetrics.ascent
        val bottomHeight = fontMetrics.bottom
        // The icon is square, its side equal to the font's ascent-to-bottom height. Ascent is
        // negative, so ascent -30 and bottom 8 give a side of 38.
        val spaceWidth = bottomHeight - topHeight

        icon.setBounds(0, topHeight, spaceWidth, bottomHeight)
        // SRC_IN keeps the icon's shape and fills it entirely with the given colour.
        icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        val space = ImageSpan(icon, ImageSpan.ALIGN_BOTTOM)
        textWithIcon.setSpan(space, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    return textWithIcon
}
