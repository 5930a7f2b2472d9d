package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The customer a chat belongs to.
 */
data class Customer(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null
)
