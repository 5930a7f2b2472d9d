/*
 * Maps a chat settings source onto a ChatInfo in one overridable suspend call.
 */
package com.synevik.library

internal open class ChatSettingsMapper {

    /**
     * A null featureCode yields an empty feature set, otherwise one feature; a null downloader
     * flag becomes false.
     */
    open suspend fun toSettings(from: ChatSettingsSource): ChatInfo =
        ChatInfo(
            agentLimitation = from.agentLimitation,
            chatId = from.chat.chatId,
            departmentId = from.departmentId,
            chatFeaturesList = from.featureCode?.let { mutableSetOf(ChatFeature.fromCode(it.toInt())) } ?: mutableSetOf(),
            chatTranslationEnabled = from.departmentId == 5,
            enableBuiltInFileDownloader = from.builtInFileDownloaderEnabled ?: false
        )
}
