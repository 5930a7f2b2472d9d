package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * A knowledge base article attached to an outgoing message.
 */
data class ArticleLink(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("url") val url: String = ""
)
