/*
 * Gson model whose only field maps the JSON "data" key to a ChatResource, null when absent.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class DataResponse {

    @SerializedName("data")
    @Expose
    var data: ChatResource? = null
}
