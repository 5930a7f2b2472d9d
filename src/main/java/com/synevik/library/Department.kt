/*
 * A department record whose id and name Gson maps from the JSON keys of the same names; toString
 * labels it NDepartment.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class Department(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
) {
    override fun toString(): String =
        "NDepartment(id=$id, name=$name)"
}
