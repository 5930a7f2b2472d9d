/*
 * Gson-mapped included resource with a string id and type, whose attributes are parsed as an
 * HCUser.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

data class DeviceIncluded(
    @SerializedName("id") val id: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("attributes") val attributes : HCUser? = null
) {
    /**
     * Parses id as an integer: "42" gives 42, while "" or "abc" give -1.
     */
    val intId get() = id.toIntOrNull() ?: -1

    override fun toString(): String {
        return "NDeviceIncluded(id=$id, type=$type, attributes=$attributes)"
    }
}
