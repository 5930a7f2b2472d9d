package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class KbCategoryResponse(
    @SerializedName("data") val data: Category = Category()
)
