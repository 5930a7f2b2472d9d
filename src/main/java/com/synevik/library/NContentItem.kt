/*
 * Gson-mapped content node in which every field is nullable and defaults to null. children holds
 * further nodes of the same type, so one item can carry a whole tree.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NContentItem(
    @SerializedName("text") val text: String? = null,
    @SerializedName("id") val id: Int? = null,
    @SerializedName("kind") val kind: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("href") val href: String? = null,
    @SerializedName("src") val src: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("inline") val inline: Boolean? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("children") val children: List<NContentItem>? = null
)
