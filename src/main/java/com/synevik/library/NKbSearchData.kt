/*
 * Gson model of search data, holding matched entities and a results count.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal data class NKbSearchData(
    @SerializedName("entities") val entities: SearchEntities = SearchEntities(),
    @SerializedName("resultsCount") val resultsCount: Int = 0
)
