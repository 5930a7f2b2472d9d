package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * A tag an agent put on the customer.
 */
data class CustomerTag(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("label") val label: String = "",
    @SerializedName("color") val color: String? = null
)
