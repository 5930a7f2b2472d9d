/*
 * Builds a Gson-mapped chat message from a Message2, filling rich-text content, markdown and plain
 * text. Message text becomes a block node, uploaded files become links only when there is no text,
 * and a linked knowledge-base article is appended as a node and a link.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

class ChatMessage3(
    @SerializedName("text") var text: String? = null,
    @SerializedName("markdownText") var markdownText: String? = null,
    @SerializedName("emailText") var emailText: String? = null,
    @SerializedName("htmlText") var htmlText: String? = null,
    @SerializedName("subject") var subject: String? = null,
    @SerializedName("content") var content: List<RichTextNode>? = null,
    @SerializedName("type") var type: String = "",
    @SerializedName("from") var from: String = "agent",
    @SerializedName("createdAt") var createdAt: String = "",
    @SerializedName("file") var files: List<FileAttachment>? = null,
    @SerializedName("cid") var cid: String = ""
) {

    /**
     * Gson shape of one attached file, using the snake_case wire names.
     */
    class FileAttachment(
        @SerializedName("cdn_name") val cdnName: String? = null,
        @SerializedName("extension") val extension: String? = null,
        @SerializedName("original_filename") val originalFilename: String? = null,
        @SerializedName("size") val size: Long? = null,
        @SerializedName("resource_type") val resourceType: String? = null
    ) {
        /**
         * Copies each field of an uploaded file one-to-one.
         */
        constructor(file: Message2.UploadedFile): this(
            cdnName = file.cdnName,
            extension = file.extension,
            originalFilename = file.originalFilename,
            size = file.size,
            resourceType = file.resourceType
        )
    }

    /**
     * content is passed as null here and filled at the end of the body; files is never null on
     * this path, since a missing file gives an empty list.
     */
    constructor(message: Message2) : this(
        message.text,
        message.markdownText,
        message.emailText,
        message.htmlText,
        message.subject,
        null,
        message.type,
        message.sender,
        message.sentAt,
        message.file?.let { listOf(FileAttachment(it)) } ?: emptyList(),
        message.uuid
    ) {
        // When text is non-null, even empty, content gets exactly one block node, which sends the
        // code below into the else branch.
        val content = arrayListOf<RichTextNode>()
        message.text?.let {
            content.addAll(listOf(RichTextNode(
                type = "block",
                children = listOf(RichTextNode(
                    type = "text",
                    text = it
                ))
            )))
        }
        val article = message.attachments
        val mdBuilder = StringBuilder()
        val textBuilder = StringBuilder()
        // File links are written only when the message has no text. For example, two files a.png
        // and b.png give markdown "[a.png](x) [b.png](y)" and text "a.png | x b.png | y", where x
        // and y are the truncate results.
        if (content.isEmpty()) {
            if ((files ?: emptyList()).isNotEmpty()) {
                (files ?: emptyList()).forEachIndexed { i, file ->
                    mdBuilder.append("[${file.originalFilename}]")
                    val trunCdnName = truncate(3, file.cdnName)
                    mdBuilder.append("($trunCdnName)")
                    textBuilder.append(file.originalFilename)
                    textBuilder.append(" | ")
                    textBuilder.append(trunCdnName)
                    // Separates entries with a space but adds none after the last one.
                    if (i != (files ?: emptyList()).size - 1) {
                        mdBuilder.append(" ")
                        textBuilder.append(" ")
                    }
                }
            }
        } else {
            // The text was not null, because content is not empty.
            mdBuilder.append(message.text)
            textBuilder.append(message.text)
        }
        // The article link is appended with no separator after any text or file links already
        // written.
        if (article != null) {
            content.add(
                RichTextNode(
                    type = "knowledgeBase",
                    accessor = "article",
                    knowledgeBaseId = article.id
            ))
            mdBuilder.append("[${article.title}]")
            mdBuilder.append("(${article.url})")
            textBuilder.append(article.title)
            textBuilder.append(" | ")
            textBuilder.append(article.url)
        }
        // These writes replace the values the primary constructor took from message.
        this.content = content
        this.markdownText = mdBuilder.toString()
        this.text = textBuilder.toString()
    }
}
