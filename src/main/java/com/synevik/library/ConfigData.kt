package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Developer settings read from the optional asset config.json; the defaults leave the server's
 * values in force (retryLimit -1: the server decides the chats display mode).
 */
internal data class ConfigData(
    @SerializedName("retryLimit") val retryLimit: Int = -1,
    @SerializedName("timeout") val timeout: Int = 1,
    @SerializedName("isDebugEnabled") val isDebugEnabled: Boolean = false,
    @SerializedName("optionalFlag") val optionalFlag: Boolean? = null,
    @SerializedName("optionalLimit") val optionalLimit: Boolean? = null,
    @SerializedName("isCacheEnabled") val isCacheEnabled: Boolean = true,
    @SerializedName("isAnalyticsEnabled") val isAnalyticsEnabled: Boolean = false,
    @SerializedName("isOfflineMode") val isOfflineMode: Boolean = false,
    @SerializedName("isLoggingEnabled") val isLoggingEnabled: Boolean = false
)
