package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class DeviceRelationships(
    @SerializedName("customer") val customer: DeviceCustomerRequest? = null,
    @SerializedName("application") val application: DeviceApplicationRequest? = null
)
