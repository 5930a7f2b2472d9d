/*
 * Gson-mapped device payload whose type defaults to "devices"; all three fields are optional.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/** @suppress */
internal data class NDeviceData(
    @SerializedName("attributes") val attributes: NDeviceAttributes? = null,
    @SerializedName("relationships") val relationships: DeviceRelationships? = null,
    @SerializedName("type") val type: String = "devices"
) {
    /**
     * Written out by hand in the data-class style.
     */
    override fun toString() = "NDeviceData(attributes=$attributes, relationships=$relationships, type=$type)"
}
