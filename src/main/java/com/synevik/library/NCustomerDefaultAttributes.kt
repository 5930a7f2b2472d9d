/*
 * Gson model of a customer's default attributes, mapping dotted JSON keys such as "customer.name"
 * and "chats.status" to flat properties.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NCustomerDefaultAttributes(
    @SerializedName("customer.name") val customerName: String = "",
    @SerializedName("customer.country") val customerCountry: String = "",
    @SerializedName("customer.countryCode") val customerCountryCode: String = "",
    @SerializedName("customer.region") val customerRegion: String = "",
    @SerializedName("customer.city") val customerCity: String = "",
    @SerializedName("customer.avatar") val customerAvatar: Any? = Any(),
    @SerializedName("customer.tagsData") val customerTagsData: List<CustomerTag> = emptyList(),
    @SerializedName("chats.status") val chatsStatus: Int = 0,
    @SerializedName("chats.lastMessageText") val chatsLastMessageText: String = ""
)
