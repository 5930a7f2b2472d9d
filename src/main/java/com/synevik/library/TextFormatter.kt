package com.synevik.library

import android.content.Context
import io.noties.markwon.Markwon

/**
 * A text block's markdown as styled text, for places without a message view (notifications).
 */
internal object TextFormatter {
    fun format(context: Context, block: MessageBlock.TextBlock): CharSequence =
        Markwon.create(context).toMarkdown(block.value)
}
