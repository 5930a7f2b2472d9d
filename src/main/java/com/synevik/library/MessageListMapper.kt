package com.synevik.library

/**
 * A page of server messages as the chat screen's messages; an empty page means there are no more.
 */
internal class MessageListMapper(private val messageItemMapper: Logger2) {
    suspend fun map(messages: List<ChatMessage>): MessageBatch2 =
        MessageBatch2(messages.map { messageItemMapper.map(it) }, messages.isNotEmpty())
}
