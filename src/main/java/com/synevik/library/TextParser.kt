package com.synevik.library

/**
 * Parses a message text into blocks: fenced code (```...```) becomes a ValueBlock, the text
 * between fences a TextBlock. The text it kept last is read back with result().
 */
open class TextParser(private val role: String) {

    private var recorded: String = ""

    /** The bot's input request found while parsing; plain text has none. */
    open val parsedContent: ChatMessage.Content? = null

    open fun parse(text: String): List<MessageBlock> {
        recordText(text)
        return text.split("```").mapIndexedNotNull { i, part ->
            when {
                i % 2 == 1 -> MessageBlock.ValueBlock(part)
                part.isBlank() -> null
                else -> MessageBlock.TextBlock(part)
            }
        }
    }

    fun recordText(text: String) {
        recorded = text
    }

    fun result(): String = recorded
}
