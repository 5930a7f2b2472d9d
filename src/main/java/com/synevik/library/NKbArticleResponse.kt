/*
 * Gson model whose "data" field holds one KbArticle, blank by default.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class NKbArticleResponse(
    @SerializedName("data")
    val data: KbArticle = KbArticle(),
)
