/*
 * Parses message text; for the customer role the first parsed text block is read as a date in
 * either of two patterns and replaced by one MM / dd / yyyy block, while other roles record the
 * raw text and delegate.
 */
package com.synevik.library

open class CustomerTextParser(private val role: String) : TextParser(role) {
    override fun parse(text: String): List<MessageBlock> {
        return if (role == "customer") {
            val parsedRecords = super.parse(text)
            val record = parsedRecords.first() as? MessageBlock.TextBlock
            val parsedDate = DateTimeUtils.parseFirstMatch(
                record?.value ?: "",
                "yyyy-MM-dd'T'hh:mm",
                "yyyy-MM-dd hh:mm:ss"
            )
            val formattedData = DateTimeUtils.formatDate(parsedDate, "MM / dd / yyyy")
            recordText(formattedData)
            listOf(MessageBlock.TextBlock(formattedData))
        } else {
            recordText(text)
            super.parse(text)
        }
    }
}
