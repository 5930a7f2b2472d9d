/*
 * Gson-mapped resource with a type, attributes and relationships, each bound to the JSON key named
 * in its SerializedName annotation.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ChatResource {
    @SerializedName("type")
    @Expose
    private var type: String? = null

    @SerializedName("attributes")
    @Expose
    var attributes: DeviceInfo2? = null

    @SerializedName("relationships")
    @Expose
    private var relationships: ApplicationPayload? = null
}
