/*
 * Holds one section record parsed from JSON by Gson, including its nested article list and rating
 * data.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor for Gson to use, and any key
 * missing from the JSON keeps 0, "", an empty list or null.
 */
data class NKbSection(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("slug")
    val slug: String = "",
    @SerializedName("position")
    val position: Long = 0,
    @SerializedName("articlesCount")
    val articlesCount: Int = 0,
    @SerializedName("authors")
    val authors: List<Int> = emptyList(),
    @SerializedName("category")
    val category: Int = 0,
    @SerializedName("categorySlug")
    val categorySlug: String = "",
    @SerializedName("viewers")
    val viewers: Int = 0,
    @SerializedName("updatedAt")
    val updatedAt: String = "",
    @SerializedName("ratingsCount")
    val ratingsCount: KbRatings? = null,
    @SerializedName("createdAt")
    val createdAt: String = "",
    @SerializedName("articles")
    val articles: List<KbArticle> = emptyList(),
)
