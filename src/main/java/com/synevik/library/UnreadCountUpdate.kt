package com.synevik.library

import com.google.gson.annotations.SerializedName

data class UnreadCountUpdate(
    @SerializedName("unreadCount") val unreadCount: Int = 0
)
