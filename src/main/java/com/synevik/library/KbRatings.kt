package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * An article's rating summary: the average value, how many ratings and their total.
 */
data class KbRatings(
    @SerializedName("value") val value: Int = 0,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("total") val total: Int = 0
)
