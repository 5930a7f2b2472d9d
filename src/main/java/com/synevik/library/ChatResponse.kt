/*
 * Gson model wrapping the chat payload found under the JSON key data.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class ChatResponse(
    @SerializedName("data")
    val data: ChatData = ChatData()
) {
    override fun toString(): String = "NChatResponse(data=$data)"
}
