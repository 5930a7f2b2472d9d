/*
 * Defines a closed, parcelable hierarchy of message content blocks, so a when over a MessageBlock
 * can cover all eight subclasses exhaustively. ListBlock holds other blocks, so content can nest.
 */
package com.synevik.library

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** @suppress */
sealed class MessageBlock : Parcelable {
    @Parcelize class TextBlock(var value: String = "") : MessageBlock()

    @Parcelize
    class ValueBlock(var value: String = "") : MessageBlock()

    @Parcelize
    class ListBlock(var items: List<MessageBlock>? = null) : MessageBlock()

    @Parcelize
    class AttachmentBlock(
        var caption: String? = null,
        var attachment: FileAttachment? = null
    ) : MessageBlock()

    @Parcelize
    class LinkBlock(var url: String) : MessageBlock()

    /**
     * The internal constructor lets only this module create it.
     */
    @Parcelize
    class ArticleBlock internal constructor(var article: ChatMessage2.ArticleInfo) : MessageBlock()

    @Parcelize
    class FileBlock(var file: ChatMessage.FileInfo) : MessageBlock()

    /**
     * Unlike the other blocks, its payload is read-only.
     */
    @Parcelize
    class LocationBlock(val location: ChatMessage2.LocationInfo) : MessageBlock()
}
