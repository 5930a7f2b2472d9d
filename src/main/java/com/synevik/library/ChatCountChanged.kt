package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Socket event: the customer's number of chats.
 */
internal data class ChatCountChanged(
    @SerializedName("count") val count: Int = 0,
)
