package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The application in a settings answer.
 */
internal data class ResponseData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("attributes") val attributes: AppAttributes? = null
)
