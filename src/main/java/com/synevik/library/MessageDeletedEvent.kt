package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The chat and message ids of a deleted message plus the chat's last message; each field defaults
 * when absent.
 */
data class MessageDeletedEvent(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("chat")
    val chatId: Int = 0,
    @SerializedName("lastMessage")
    val lastMessage: ChatMessage? = null,
) {
    override fun toString(): String =
        "MessagesSocketDeleted(id=$id, chat=$chatId, lastMessage=$lastMessage)"
}
