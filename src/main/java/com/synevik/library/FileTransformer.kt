package com.synevik.library

/**
 * A server file as the message's FileInfo; a file whose address the message already shows in
 * its parts gives null.
 */
class FileTransformer(private val parts: List<MessageBlock>) {

    fun transform(file: NFile): ChatMessage.FileInfo? {
        val url = file.cdnName
        val shown = parts.any {
            (it is MessageBlock.AttachmentBlock && it.caption == url) ||
                (it is MessageBlock.FileBlock && it.file.url == url)
        }
        if (shown) return null
        // The resource type is the kind ("image") or, as the upload worker reports it, the mime type ("image/png").
        val type = if (file.resourceType.substringBefore('/') == "image") ChatMessage.FileInfo.Type.IMAGE else ChatMessage.FileInfo.Type.FILE
        return ChatMessage.FileInfo(url, file.originalFilename, file.size, type)
    }
}
