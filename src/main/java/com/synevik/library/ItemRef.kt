/*
 * A Gson model with an optional type string and integer id, both exposed and serialized under
 * those names.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ItemRef {
    @Expose
    @SerializedName("type")
    private var type: String? = null
    @Expose
    @SerializedName("id")
    private var id: Int? = null
}
