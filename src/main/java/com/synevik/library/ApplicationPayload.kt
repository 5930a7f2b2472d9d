/*
 * Gson model that nests one DeviceApplicationRequest under the JSON key "application"; the field
 * starts null.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ApplicationPayload {
    @SerializedName("application")
    @Expose
    private var application: DeviceApplicationRequest? = null
}
