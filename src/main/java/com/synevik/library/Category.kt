/*
 * Holds one knowledge-base category as Gson reads it from JSON, with each property bound to its
 * serialized key and carrying nested sections and articles.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class also gets a constructor taking no arguments, and a
 * key absent from the JSON keeps its default.
 */
internal data class Category(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("slug") val slug: String = "",
    @SerializedName("position") val position: Long = 0,
    @SerializedName("description") val description: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("metaDescription") val metaDescription: String = "",
    @SerializedName("metaKeywords") val metaKeywords: String? = null,
    @SerializedName("ogDescription") val ogDescription: String? = null,
    @SerializedName("ogImage") val ogImage: String? = null,
    @SerializedName("ogTitle") val ogTitle: String? = null,
    @SerializedName("pageTitle") val pageTitle: String = "",
    @SerializedName("createdAt") val createdAt: String = "",
    @SerializedName("sections") val sections: List<NKbSection> = listOf(),
    @SerializedName("articles") val articles: List<KbArticle> = listOf()
) {
    /**
     * Lists all fifteen properties in declaration order, printing null for absent nullable values
     * and the nested lists through their own toString.
     */
    override fun toString(): String =
        "NKbCategory(id=" + id + ", title=" + title + ", slug=" + slug + ", position=" + position +
            ", description=" + description + ", logo=" + logo + ", metaDescription=" + metaDescription +
            ", metaKeywords=" + metaKeywords + ", ogDescription=" + ogDescription + ", ogImage=" + ogImage +
            ", ogTitle=" + ogTitle + ", pageTitle=" + pageTitle + ", createdAt=" + createdAt +
            ", sections=" + sections + ", articles=" + articles + ")"
}
