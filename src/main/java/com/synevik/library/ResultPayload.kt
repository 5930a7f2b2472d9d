package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Body of the device register and update calls: the device, its customer and its application.
 */
internal data class ResultPayload(
    @SerializedName("data") val data: NDeviceData? = null
) {
    /**
     * The host's user id of the customer in this payload, or null without one.
     */
    val userId: String?
        get() = data?.relationships?.customer?.data?.attributes?.userId
}
