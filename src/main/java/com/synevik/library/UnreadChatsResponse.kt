package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class UnreadChatsResponse(
    @SerializedName("data") val data: UnreadCountUpdate = UnreadCountUpdate()
)
