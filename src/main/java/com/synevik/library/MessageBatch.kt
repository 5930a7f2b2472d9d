/*
 * Batches chat messages in three forms: a list, a single message, or a wrapper around one message.
 */
package com.synevik.library

internal sealed class MessageBatch(val messages: List<ChatMessage2>) {

    /**
     * Throws if the list is empty.
     */
    val firstMessage: ChatMessage2
        get() = messages.first()
    class MessageList(messages: List<ChatMessage2>) : MessageBatch(messages)

    class SingleMessage(message: ChatMessage2) : MessageBatch(listOf(message))

    class MessageWrapper(message: ChatMessage2) : MessageBatch(listOf(message))

}
