package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Answer of a knowledge base rating call: the stored rating record.
 */
internal data class KbRatingResponse(
    @SerializedName("data") val data: KbRatingRecord = KbRatingRecord()
) {
    data class KbRatingRecord(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("article") val article: Int = 0,
        @SerializedName("type") val type: Int = 0
    )
}
