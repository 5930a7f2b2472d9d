package com.synevik.library

/**
 * The send queue's store of outgoing messages. The getters take a message out; whatever fails to
 * go out is saved back.
 */
internal interface SenderCache {
    /** Takes the oldest message of the chat (null: the messages that start a new chat). */
    fun getForChat(chatId: Int?): Message2?

    /** Takes the oldest message of any chat. */
    fun next(): Message2?

    /** Queues a message; a message already queued (same cid) is replaced in place. */
    fun save(message: Message2)

    /** The chat's queued messages, oldest first, left in the queue. */
    fun listForChat(chatId: Int): List<Message2>
}

/**
 * In-memory send queue, ordered by the messages' send time.
 */
internal class DefaultSenderCache : SenderCache {

    private val messages = mutableListOf<Message2>()

    @Synchronized
    override fun getForChat(chatId: Int?): Message2? {
        val id = chatId ?: -1
        return messages.filter { it.messageId == id }.minByOrNull { it.timestamp }
            ?.also { messages.remove(it) }
    }

    @Synchronized
    override fun next(): Message2? =
        messages.minByOrNull { it.timestamp }?.also { messages.remove(it) }

    @Synchronized
    override fun save(message: Message2) {
        val index = messages.indexOfFirst { it.uuid == message.uuid }
        if (index >= 0) messages[index] = message else messages.add(message)
    }

    @Synchronized
    override fun listForChat(chatId: Int): List<Message2> =
        messages.filter { it.messageId == chatId }.sortedBy { it.timestamp }
}
