/*
 * Wraps the response's data array of chat messages, which is empty by default.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NMessagesResponse(
        @SerializedName("data") val data: List<ChatMessage> = emptyList()
)
