/*
 * Builds a sent ChatMessage from an edit event, keeping its id, read flag and edited flag. Content
 * nodes are converted through a MarkdownConverter that holds the replacement map. The event's
 * files are then transformed and parsed, so content files come before attachment files in the
 * list.
 */
package com.synevik.library

class TextReplacementProcessor(private val textReplacementData: Map<String, String>) : MessageParser() {
    suspend fun transform(message: MessageSocketEdit): ChatMessage? {
        return transformInternal(MarkdownConverter("", textReplacementData), message)
    }

    private suspend fun transformInternal(
        converter: MarkdownConverter,
        messageObject: MessageSocketEdit
    ): ChatMessage {
        val chatMessage = ChatMessage()
        chatMessage.id = messageObject.id
        chatMessage.isRead = messageObject.isRead
        chatMessage.isEdited = messageObject.isEdited
        chatMessage.isSent = true
        messageObject.content?.apply {
            val contentFiles = converter.convertNodes(this)
            chatMessage.files.addAll(contentFiles)
        }

        val fileTransformer = FileTransformer(chatMessage.parts)
        // Files that transform to null are dropped, and fileInfos stays null when the event
        // carries no file list.
        val fileInfos = messageObject.files?.mapNotNull { fileTransformer.transform(it) }
        chatMessage.fileInfos = fileInfos
        fileInfos?.let { files ->
            chatMessage.files.addAll(parseFiles(files))
        }

        return chatMessage
    }
}
