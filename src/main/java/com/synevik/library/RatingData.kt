/*
 * Maps one rating record from JSON via Gson; missing fields default to zero or empty, and toString
 * labels output NRatingData.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class RatingData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("article") val article: Int = 0,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("createdAt") private val createdAt: String = ""
) {
    override fun toString(): String = "NRatingData(id=$id, article=$article, type=$type, createdAt=$createdAt)"
}
