package com.synevik.library

/**
 * The message item mapper: turns a server message into the chat screen's message, with its
 * content, text and files parsed into blocks (yes/no answers shown through textReplacementData).
 * Its companion is the log the chat screen's helpers write to.
 */
class Logger2(private val textReplacementData: Map<String, String>) : MessageParser() {

    suspend fun map(message: ChatMessage): ChatMessage2 {
        val item = ChatMessage2().apply {
            id = message.id
            cid = message.cid
            isRead = message.isRead
            createdAt = message.createdAt
            timestamp = message.createdAt.time
            isEdited = message.isEdited
            chatId = message.chatId
            optionSelectionReply = message.optionSelectionReply
            type = message.type
            from = message.from
            parameters = message.parameters
            broadcast = message.broadcast
            text = message.text
            htmlText = message.htmlText
            emailText = message.emailText
            markdownText = message.markdownText
            attachments = message.attachments
            messageSource = message.messageSource
            knowledgeBase = message.knowledgeBase
            agentId = message.agent
            isSent = true
            // The row it takes: an event of the chat (tech) a line of its own, a message a bubble on its writer's side.
            menuType = when {
                message.isTechType -> MenuType.SYSTEM
                message.from == "customer" -> MenuType.TEXT_CUSTOMER
                else -> MenuType.TEXT_AGENT
            }
        }
        // Rich content wins over the plain text; the bot's request picks the text parser.
        val content = parseMessageContent(message.parameters, null, null)
        val nodes = message.content
        if (!nodes.isNullOrEmpty()) {
            item.files.addAll(MarkdownConverter(message.from, textReplacementData).convertNodes(nodes))
        } else {
            (message.markdownText ?: message.text)?.let {
                item.files.addAll(parseMessage(item, it, message.from, textReplacementData, content))
            }
        }
        item.parsedContent = content
        message.knowledgeBase?.id?.let {
            item.files.add(MessageBlock.ArticleBlock(ChatMessage2.ArticleRef(it)))
        }
        val fileTransformer = FileTransformer(item.parts)
        val fileInfos = message.attachments?.mapNotNull { fileTransformer.transform(it) }
        item.fileInfos = fileInfos
        fileInfos?.let { item.files.addAll(parseFiles(it)) }
        return item
    }

    companion object {
        fun log(tag: String, message: String) = Logger.log(tag, message)
    }
}
