/*
 * Holds a decoded device payload, with one DeviceData under "data" and a DeviceIncluded list under
 * "included". Both default to empty values when built without arguments.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class DeviceResponse(
    @field:SerializedName("data") val data: DeviceData = DeviceData(),
    @field:SerializedName("included") val included: List<DeviceIncluded> = emptyList()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceResponse) return false

        if (data != other.data) return false
        if (included != other.included) return false

        return true
    }

    /**
     * Starts from data's hash and folds in the list's element-wise hash, so it covers the same two
     * fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = data.hashCode()
        result = 31 * result + included.hashCode()
        return result
    }

    override fun toString(): String {
        return "NDeviceResponse(data=$data, included=$included)"
    }
}
