/*
 * Gson-mapped holder for an article's preview and title text. Two instances are equal when both
 * strings match, and hashCode combines the same two strings so it stays consistent with equals.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class ArticlePreview(
    @SerializedName("preview")
    val preview: String,

    @SerializedName("title")
    val title: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArticlePreview) return false
        if (preview != other.preview) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = preview.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "NArticlePreview(preview=$preview, title=$title)"
    }
}
