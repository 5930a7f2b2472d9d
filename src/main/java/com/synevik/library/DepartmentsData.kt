/*
 * Holds the online and offline department lists read from JSON; either list is empty when its key
 * is absent.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class DepartmentsData(
    @SerializedName("online")
    val online: List<Department> = emptyList(),
    @SerializedName("offline")
    val offline: List<Department> = emptyList()
) {
    override fun toString(): String = "NDepartmentsData(online=$online, offline=$offline)"
}
