/*
 * Gson model for the device and tags JSON keys; toString prints it under the NCustomerLinks label.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class CustomerLinks(
   @SerializedName("device")
   val device: Int? = null,
   @SerializedName("tags")
   val tags: List<Int> = emptyList()
) {
   override fun toString() = "NCustomerLinks(device=$device, tags=$tags)"
}
