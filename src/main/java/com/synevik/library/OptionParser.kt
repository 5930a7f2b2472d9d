package com.synevik.library

/**
 * A yes/no answer: the value ("true"/"false") is shown as its text from optionValues.
 */
class OptionParser(role: String, private val optionValues: Map<String, String>) : TextParser(role) {
    override fun parse(text: String): List<MessageBlock> {
        val shown = optionValues[text.trim()] ?: text
        recordText(shown)
        return listOf(MessageBlock.TextBlock(shown))
    }
}
