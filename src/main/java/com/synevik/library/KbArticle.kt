/*
 * Gson model of one knowledge base article, with ratings nested as KbRatings. metaKeywords and
 * ogImage are typed Any?, so Gson fills them with whatever JSON shape arrives: a string, a list as
 * ArrayList, an object as a map, or a number as Double.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson uses,
 * leaving absent keys at these defaults. An explicit JSON null is still written into non-null
 * fields such as title.
 */
data class KbArticle(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("slug")
    val slug: String = "",
    @SerializedName("position")
    val position: Long = 0L,
    @SerializedName("viewers")
    val viewers: Int = 0,
    @SerializedName("section")
    val section: Int? = null,
    @SerializedName("category")
    val category: Int = 0,
    @SerializedName("preview")
    val preview: String = "",
    @SerializedName("author")
    val author: Int = 0,
    @SerializedName("content")
    val content: String = "",
    @SerializedName("createdAt")
    val createdAt: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("metaDescription")
    val metaDescription: String = "",
    @SerializedName("metaKeywords")
    val metaKeywords: Any? = null,
    @SerializedName("ogDescription")
    val ogDescription: String = "",
    @SerializedName("ogImage")
    val ogImage: Any? = null,
    @SerializedName("ogTitle")
    val ogTitle: String = "",
    @SerializedName("pageTitle")
    val pageTitle: String = "",
    @SerializedName("previewKey")
    val previewKey: String? = null,
    @SerializedName("seoVisible")
    val seoVisible: Boolean = false,
    @SerializedName("status")
    val status: String = "",
    @SerializedName("updatedAt")
    val updatedAt: String = "",
    @SerializedName("ratingsCount")
    val ratingsCount: KbRatings? = null
) {
    /**
     * Prints every field under the name NKbArticle, including the full content body.
     */
    override fun toString(): String =
        "NKbArticle(id=$id, title=$title, slug=$slug, position=$position, viewers=$viewers" +
            ", section=$section, category=$category, preview=$preview, author=$author, content=$content" +
            ", createdAt=$createdAt, description=$description, metaDescription=$metaDescription" +
            ", metaKeywords=$metaKeywords, ogDescription=$ogDescription, ogImage=$ogImage, ogTitle=$ogTitle" +
            ", pageTitle=$pageTitle, previewKey=$previewKey, seoVisible=$seoVisible, status=$status" +
            ", updatedAt=$updatedAt, ratingsCount=$ratingsCount)"
}
