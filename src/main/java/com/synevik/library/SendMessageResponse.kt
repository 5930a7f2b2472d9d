package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Answer of a sent message: the stored message.
 */
internal data class SendMessageResponse(
    @SerializedName("data") val data: ChatMessage? = null
)
