package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Socket event: one chat's settings (agent limit, department, feature, built-in file downloader).
 */
internal data class ChatSettingsSource(
    @SerializedName("agentLimitation") val agentLimitation: Int? = null,
    @SerializedName("chat") val chat: ChatData = ChatData(),
    @SerializedName("department") val departmentId: Int? = null,
    @SerializedName("feature") val featureCode: Int? = null,
    @SerializedName("builtInFileDownloaderEnabled") val builtInFileDownloaderEnabled: Boolean? = null,
)
