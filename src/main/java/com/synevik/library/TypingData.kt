package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Socket event: an agent is typing in a chat.
 */
internal data class TypingData(
    @SerializedName("chat") val chatId: Int = 0,
    @SerializedName("agent") val agentId: Int? = null,
)
