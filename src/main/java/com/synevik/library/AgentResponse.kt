package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * An agent as the application settings list them.
 */
data class AgentResponse(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null,
    @SerializedName("telegramBotUsername") val telegramBotUsername: String? = null,
    @SerializedName("telegramUsername") val telegramUsername: String? = null,
    @SerializedName("generatedName") val generatedName: String? = null,
    @SerializedName("countryName") val countryName: String? = null
)
