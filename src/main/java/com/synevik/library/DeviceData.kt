package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The device in a register/update answer; data is the device id the later calls use.
 */
internal data class DeviceData(
    @SerializedName("id") val data: Int = -1,
    @SerializedName("type") val type: String = "devices"
)
