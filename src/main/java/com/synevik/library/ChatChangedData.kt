package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Socket event: a chat's status, agent, rating or archived flag changed; absent keys are null.
 */
internal data class ChatChangedData(
    @SerializedName("chat") val chatId: Int = 0,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("agent") val agentId: Int? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("archived") val archived: Boolean? = null,
)
