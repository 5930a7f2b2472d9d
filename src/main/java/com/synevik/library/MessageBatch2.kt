/*
 * Holds a list of chat messages together with a hasMore flag.
 */
package com.synevik.library

internal class MessageBatch2(
    val messages: List<ChatMessage2>,
    val hasMore: Boolean
)
