/*
 * Request body that nests a DeviceCustomerData, built here from an HCUser, under the JSON key
 * "data".
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

internal data class DeviceCustomerRequest(
  @SerializedName("data")
  val data: DeviceCustomerData? = null
) {
  constructor(data: HCUser) : this(
    DeviceCustomerData(data)
  )

  override fun toString(): String {
    return "NDeviceCustomer(data=$data)"
  }
}
