package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Socket event with the customer's chat settings: whether pushes are sent to this device.
 */
data class ChatSettingsUpdate(
    @SerializedName("pushEnabled") val pushEnabled: Boolean = true
)
