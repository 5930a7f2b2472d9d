package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The knowledge base article a message refers to.
 */
data class KnowledgeBaseRef(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("url") val url: String? = null
)
