/*
 * Gson model for a response whose "data" object maps integer keys to AgentResponse entries, next
 * to a "meta" block.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse {
    @SerializedName("data")
    @Expose
    var data: Map<Int, AgentResponse>? = null
        private set

    @SerializedName("meta")
    @Expose
    private var meta: ResponseMeta? = null
}
