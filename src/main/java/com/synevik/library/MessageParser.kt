/*
 * Turns raw chat message data into labels, content descriptors and display blocks.
 * parseMessageLabel picks at most one label by a fixed precedence. parseMessageContent and
 * parseDataCollectionLabel build Content whose type comes from resolveType. parseMessage uses the
 * content type to choose a TextParser subclass, parses the text into blocks and copies the
 * parser's parsedContent onto the message. parseFiles maps attachments to blocks in their original
 * order.
 */
package com.synevik.library

import com.synevik.library.ChatMessage.Content
import com.synevik.library.ChatMessage.FileInfo
import com.synevik.library.ChatMessage.Label
import com.synevik.library.ChatMessage.Option
import com.synevik.library.Message2.GraphQlRequest

abstract class MessageParser {
    fun parseMessageLabel(
        id: Int = -1,
        isPrivateNote: Boolean = false,
        hasSource: Boolean = false,
        isProactive: Boolean = false,
        isTargeted: Boolean = false,
        isManualChat: Boolean = false,
        isManualEmail: Boolean = false,
        isEmailReply: Boolean = false,
        isResentAsUnseen: Boolean = false,
    ): Label? {
        // A private note wins over every other flag.
        if (isPrivateNote) {
            return Label(id = id, labelType = Label.Type.PRIVATE)
        }
        // Source-specific labels only apply when the message has a source
        if (hasSource) {
            // Checked in this order, so a message that is both proactive and targeted gets
            // PROACTIVE. When hasSource is false these flags are skipped and only the resent and
            // email checks below apply.
            if (isProactive) return Label(id = id, labelType = Label.Type.PROACTIVE)
            if (isTargeted) return Label(id = id, labelType = Label.Type.TARGETED)
            if (isManualChat) return Label(id = id, labelType = Label.Type.MANUAL_CHAT)
            if (isManualEmail) return Label(id = id, labelType = Label.Type.MANUAL_EMAIL)
        }
        // Resent-as-unseen beats email reply, and with neither flag set there is no label.
        return if (isResentAsUnseen) {
            Label(id = id, labelType = Label.Type.UNSEEN_RESENT)
        } else if (isEmailReply) {
            Label(id = id, labelType = Label.Type.SENT_BY_EMAIL_REPLY)
        } else {
            null
        }
    }

    fun parseMessage(
        currentMessage: ChatMessage,
        text: String,
        role: String,
        optionValues: Map<String, String>?,
        content: Content?
    ): List<MessageBlock> {
        // Null content, like any type other than BOOLEAN or DATE, falls to the plain TextParser.
        val t = content?.type
        val parser: TextParser = when (t) {
            Content.Type.BOOLEAN -> OptionParser(role, optionValues ?: emptyMap())
            Content.Type.DATE -> CustomerTextParser(role)
            else -> TextParser(role)
        }
        val blocks = parser.parse(text)
        // parsedContent is read from the parser after parse has run on this text.
        currentMessage.applyParsedContent(parser.parsedContent)
        return blocks
    }

    fun parseMessageContent(
        labelParser: MessageParameters?,
        extra: String?,
        reRequest: String?
    ): Content? {
        // Without parameters there is no content at all.
        if (labelParser == null) return null
        val options = labelParser.options?.map { option ->
            Option(option.key, option.value)
        }
        val unsupportedErrorMessage = labelParser.unsupportedErrorMessage
        val unsupportedReRequestMessage = labelParser.unsupportedReRequestMessage
        val invalidMessage = labelParser.dataType
        // A non-null dataType takes priority over the reRequest argument as the key that
        // resolveType switches on.
        val reRequestMessage = invalidMessage ?: reRequest
        val isOptionSelection = !labelParser.options.isNullOrEmpty()
        // A missing or blank unsupportedReRequestMessage means no input is requested.
        val inputRequested = labelParser.unsupportedReRequestMessage?.isNotBlank() ?: false
        val extraData = labelParser.extraData
        val type = resolveType(reRequestMessage, isOptionSelection, inputRequested, extraData?.toString()
            ?: "")
        val blockInputReRequestMessage = labelParser.reRequestMessage

        // The local reRequestMessage only feeds resolveType. The Content takes extra as
        // invalidMessage and labelParser.reRequestMessage as reRequestMessage.
        return Content(
            options = options,
            unsupportedErrorMessage = unsupportedErrorMessage,
            unsupportedReRequestMessage = unsupportedReRequestMessage,
            invalidMessage = extra,
            type = type,
            reRequestMessage = blockInputReRequestMessage,
        )
    }

    fun parseDataCollectionLabel(request: GraphQlRequest?): Content? {
        if (request == null) return null

        val isOptionSelection = request.variables?.reply?.option != null
        val extra = request.variables?.reply?.value ?: ""
        // Always resolved as a reply by its value, so "false" gives BOOLEAN and "abc" gives NONE.
        val type = resolveType("dataCollectionReply", isOptionSelection, false, extra)

        return Content(
            options = null,
            unsupportedErrorMessage = null,
            unsupportedReRequestMessage = null,
            invalidMessage = "",
            type = type,
            reRequestMessage = null,
        )
    }

    private fun resolveType(
        dataCollectionType: String?,
        isOptionSelection: Boolean,
        inputRequested: Boolean,
        extraData: String,
    ): ChatMessage.Content.Type {
        // A null or unknown key falls through to the last branch.
        return when (dataCollectionType) {
            // Replies are typed by their value: boolean literals, date-like strings, else none
            "dataCollectionReply" -> if (extraData == "true" || extraData == "false") {
                Content.Type.BOOLEAN
            } else {
                // matches needs the whole string to fit: four digits, dash, two digits, dash, two
                // digits, one character from the class [T|\s], then hh:mm with an optional :ss.
                // For example, "1234-56-78T12:34" matches but "1234-56-78T12:34Z" does not.
                val dateRegex = Regex("\\d{4}-\\d{2}-\\d{2}[T|\\s]\\d{2}:\\d{2}(?::\\d{2})?")
                if (extraData.matches(dateRegex)) {
                    Content.Type.DATE
                } else {
                    Content.Type.NONE
                }
            }

            "optionSelection" -> Content.Type.COLLECTION
            "string" -> Content.Type.STRING
            "float" -> Content.Type.FLOAT
            "integer" -> Content.Type.INT
            "date" -> Content.Type.DATE
            "boolean" -> Content.Type.BOOLEAN
            "url" -> Content.Type.URL
            else -> if (isOptionSelection) {
                Content.Type.COLLECTION
            } else if (inputRequested) {
                Content.Type.BLOCK_INPUT
            } else {
                Content.Type.NONE
            }
        }
    }

    fun parseFiles(files: List<FileInfo>): List<MessageBlock> {
        // Images become attachment blocks captioned with their URL, and any other type becomes a
        // file block.
        return files.map {
            if (it.type == FileInfo.Type.IMAGE) {
                MessageBlock.AttachmentBlock(
                    caption = it.url
                )
            } else {
                MessageBlock.FileBlock(
                    file = it
                )
            }
        }
    }
}
