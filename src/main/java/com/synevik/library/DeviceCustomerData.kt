/*
 * Wraps customer attributes in a Gson-serialized payload whose type defaults to "customer", and
 * the secondary constructor builds those attributes from an HCUser.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

internal data class DeviceCustomerData(
    @SerializedName("attributes") var attributes: CustomerAttributes? = null,
    @SerializedName("type") private val type: String = "customer"
) {
    constructor(user: HCUser) : this(CustomerAttributes(user))

    override fun toString(): String = "NDeviceCustomerData(attributes=$attributes, type=$type)"
}
