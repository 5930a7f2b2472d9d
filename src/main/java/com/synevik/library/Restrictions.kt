/*
 * Gson model holding the JSON key country, with CountryRestrictions() as its default value.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class Restrictions(
    @SerializedName("country")
    val country: CountryRestrictions = CountryRestrictions()
)
