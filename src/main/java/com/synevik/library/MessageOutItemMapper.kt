package com.synevik.library

/**
 * The customer's outgoing message (Message2) as the chat screen's message, shown while it is
 * being sent: its text parsed into blocks, a bot reply's answer read from its GraphQL query.
 */
class MessageOutItemMapper(private val textReplacementData: Map<String, String>) : MessageParser() {

    fun map(message: Message2): ChatMessage2 {
        val item = ChatMessage2().apply {
            id = message.serverId ?: 0
            cid = message.uuid
            type = message.type
            from = message.sender
            text = message.text
            markdownText = message.markdownText
            timestamp = message.timestamp
            isRead = message.isRead
            agentId = message.agentId
        }
        val content = parseDataCollectionLabel(message.query)
        (message.markdownText ?: message.text)?.let {
            item.files.addAll(parseMessage(item, it, message.sender, textReplacementData, content))
        }
        item.parsedContent = content
        message.file?.let { file ->
            // The resource type is the kind ("image") or, as the upload worker reports it, the mime type ("image/png").
            val type = if (file.resourceType?.substringBefore('/') == "image") ChatMessage.FileInfo.Type.IMAGE else ChatMessage.FileInfo.Type.FILE
            val info = ChatMessage.FileInfo(file.cdnName, file.originalFilename, file.size ?: 0, type)
            item.fileInfos = listOf(info)
            item.files.addAll(parseFiles(listOf(info)))
        }
        return item
    }
}
