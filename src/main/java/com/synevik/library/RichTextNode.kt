/*
 * Gson model of one node in a rich text tree, where children nest further nodes. Every field is
 * nullable and defaults to null, so absent keys stay null.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * A plain class, not a data class, so equality is by reference.
 */
class RichTextNode(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("kind")
    val kind: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("href")
    val href: String? = null,
    @SerializedName("src")
    val src: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("inline")
    val inline: Boolean? = null,
    @SerializedName("format")
    val format: String? = null,
    @SerializedName("children")
    val children: List<RichTextNode>? = null,
    @SerializedName("accessor")
    val accessor: String? = null,
    @SerializedName("knowledgeBaseId")
    val knowledgeBaseId: Int? = null
)
