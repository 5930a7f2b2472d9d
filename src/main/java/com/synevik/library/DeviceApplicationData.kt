/*
 * Gson-mapped reference to an application: an optional id and a type that defaults to
 * "applications". toString prints both fields.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class DeviceApplicationData(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("type")
    val type: String = "applications"
) {
override fun toString(): String {
return "NDeviceApplicationData(" +
        "id=$id, " +
        "type=$type" +
    ")"
}


}
