/*
 * A Gson model of an edited message received over the socket. Each field maps to the JSON key
 * named in its annotation. All constructor parameters have defaults, so keys missing from the JSON
 * keep those defaults.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class MessageSocketEdit(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("read") val isRead: Boolean = false,
    @SerializedName("updatedAt") private val updatedAt: String = "",
    @SerializedName("chat") val chat: Int = 0,
    @SerializedName("edited") val isEdited: Boolean = false,
    @SerializedName("customerName") private val customerName: String = "",
    @SerializedName("content") val content: List<NContentItem>? = null,
    @SerializedName("file") val files: List<NFile>? = null
) {
    /**
     * These body fields sit outside the constructor. The generated equals, hashCode, copy and
     * toString therefore ignore them.
     */
    @SerializedName("markdownText")
    private var markdownText: String? = null

    @SerializedName("htmlText")
    private var htmlText: String? = null

    @SerializedName("emailText")
    private var emailText: String? = null

    @SerializedName("text")
    private val text: String? = ""
}
