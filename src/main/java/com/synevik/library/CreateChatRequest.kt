package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Body of the create-chat call: the first message and, when chosen, the department.
 */
internal data class CreateChatRequest(
    @SerializedName("message") val message: ChatMessage3? = null,
    @SerializedName("department") val department: Int? = null,
    @SerializedName("parent") val parent: Int? = null
)
