/*
 * Gson-mapped record of a broadcast, holding integer id, type, sending type and chat, each
 * defaulting to 0 when absent.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class Broadcast(@SerializedName("id") val id: Int = 0,
                     @SerializedName("type") val type: Int = 0,
                     @SerializedName("sendingType") val sendingType: Int = 0,
                     @SerializedName("chat") val chat: Int = 0) {

    /**
     * The printed label differs from the class and field names: NBroadcast, and chat appears as
     * broadcastChat.
     */
    override fun toString(): String {
        return "NBroadcast(id=$id, type=$type, sendingType=$sendingType, broadcastChat=$chat)"
    }

    companion object

}
