/*
 * Holds an unread message count and a chat value, both defaulting to 0.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class SUnreadMessagesCount(
        @SerializedName("unreadMessagesCount") val unreadMessagesCount: Int = 0,
        @SerializedName("chat") val chat: Int = 0)
