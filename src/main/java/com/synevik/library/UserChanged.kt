/*
 * Holds a user's id and optional online, blocked and unsubscribed flags, mapped from JSON by Gson.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class UserChanged(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("online")
    val online: Boolean? = null,
    @SerializedName("blocked")
    private val blocked: Boolean? = null,
    @SerializedName("unsubscribed")
    private val unsubscribed: Boolean? = null
) {
    /**
     * A null online flag counts as offline, the same as false.
     */
    fun isOnline() = online == true

    override fun toString() =
        "SUserChanged(id=$id, online=$online, isBlocked=$blocked, isUnsubscribed=$unsubscribed)"
}
