/*
 * Gson model of a file reference. The extension is read from either the extension or the
 * extensions key and may be absent, while size is a Long.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class NFile(
        @SerializedName("resource_type")
        val resourceType: String = "",
        @SerializedName(value = "extension", alternate = ["extensions"])
        val extension: String? = null,
        @SerializedName("cdn_name")
        val cdnName: String = "",
        @SerializedName("original_filename")
        val originalFilename: String = "",
        @SerializedName("size")
        val size: Long = 0L
)
