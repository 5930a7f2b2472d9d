/*
 * Maps a list of ChatData to ChatInfo in the same order, passing every item through one shared
 * MessageItemProcessor.
 */
package com.synevik.library

internal open class MessageItemListMapper(
    private val repository: TextSource,
    private val messageItemMapper: Logger2
) {
    suspend fun mapAll(list: List<ChatData>): List<ChatInfo> {
        val processor = MessageItemProcessor(repository, messageItemMapper)
        return list.map { processor.process(it) }
    }
}
