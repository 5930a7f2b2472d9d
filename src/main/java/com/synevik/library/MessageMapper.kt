/*
 * Turns one incoming chat message into a ChatInfo summary and leaves the conversion of the message
 * item to the injected mapper.
 */
package com.synevik.library

import java.util.LinkedHashSet

internal open class MessageMapper(
    private val messageItemMapper: Logger2,
) {

    open suspend fun loadMessage(message: ChatMessage): ChatInfo {
        // Uses chatId when it is positive and the broadcast id otherwise. The result counts as a
        // broadcast whenever broadcastChat is non-zero.
        val id = if (message.chatId > 0) message.chatId else message.broadcastChat
        val isBroadcast = message.broadcastChat != 0

        val item = messageItemMapper.map(message)

        val unixTime = message.createdAt.toUnixTime()
        return ChatInfo(
            id = id,
            unixDate = unixTime,
            last = item,
            agents = message.agent?.let { mutableSetOf(it) } ?: LinkedHashSet(),
            unreadCount = 1,
            isBroadcast = isBroadcast
        )
    }
}
