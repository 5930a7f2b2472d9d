package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Bot step parameters of a message: the options offered, the expected data type and the texts
 * shown when an answer is unsupported or must be asked again.
 */
class MessageParameters(
    @SerializedName("state") val state: String? = null,
    @SerializedName("stepType") val stepType: String? = null,
    @SerializedName("options") val options: Map<String, String>? = null,
    @SerializedName("unsupportedErrorMessage") val unsupportedErrorMessage: String? = null,
    @SerializedName("unsupportedReRequestMessage") val unsupportedReRequestMessage: String? = null,
    @SerializedName("dataType") val dataType: String? = null,
    @SerializedName("extraData") val extraData: Map<String, Any>? = null,
    @SerializedName("reRequestMessage") val reRequestMessage: String? = null
)
