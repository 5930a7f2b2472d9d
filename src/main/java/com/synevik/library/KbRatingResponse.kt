package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Answer of a knowledge base rating call: the stored rating record.
 */
internal data class KbRatingResponse(
    @SerializedName("data") val data: RatingData = RatingData()
)
