/*
 * Gson model whose "data" field holds ChatData items, empty by default.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class NChatsResponse(
    @SerializedName("data")
    val data: List<ChatData> = listOf(),
)
