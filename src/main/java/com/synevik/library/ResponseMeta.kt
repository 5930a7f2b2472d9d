package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * Paging information of a list answer.
 */
data class ResponseMeta(
    @SerializedName("total") val total: Int = 0
)
