/*
 * Gson-mapped response holding a list of Category under the data key.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class NKbCategoriesResponse(
    @SerializedName("data") val data: List<Category> = emptyList()
)
