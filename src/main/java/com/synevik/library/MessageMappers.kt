/*
 * Holds three mapper objects so they travel as one value.
 */
package com.synevik.library

class MessageMappers(
    val messageItemMapper: Logger2,
    val messageOutItemMapper: MessageOutItemMapper,
    val messageSocketEditItemMapper: TextReplacementProcessor,
)
