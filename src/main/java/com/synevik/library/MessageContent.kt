/*
 * Gson model of a message body, serialised under the JSON keys in its annotations. The secondary
 * constructor fills it from a Message2.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class MessageContent(
    @SerializedName("id")
    private var messageId: Int? = null,

    @SerializedName("text")
    private var text: String? = null,

    @SerializedName("markdownText")
    private var markdownText: String? = null,

    @SerializedName("emailText")
    private var emailText: String? = null,

    @SerializedName("htmlText")
    private var htmlText: String? = null,

    @SerializedName("content")
    private var content: String? = null
) {

    /**
     * emailText and content stay null when built this way.
     */
    constructor(message: Message2) : this(
            messageId = message.serverId,
            text = message.text,
            markdownText = message.markdownText,
            htmlText = message.markdownText
    )
}
