/*
 * Gson-mapped holder for the organization, id and secret values of a JSON object.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class InitModel(

  @SerializedName("organization")
  val organization: String,

  @SerializedName("id")
  val id: Int,

  @SerializedName("secret")
  val secret: String,
)
