package com.synevik.library

import com.google.gson.annotations.SerializedName

data class DeviceApplicationRequest(
    @SerializedName("data") val data: DeviceApplicationData? = null
)
