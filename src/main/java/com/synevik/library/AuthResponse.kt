package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Answer of the customer auth call: the tokens and the customer's id.
 */
internal data class AuthResponse(
    @SerializedName("data") val authData: AuthData? = null,
    @SerializedName("customer_id") val agentId: String? = null
)
