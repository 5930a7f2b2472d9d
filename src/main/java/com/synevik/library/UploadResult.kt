/*
 * Gson-mapped response of a media upload, listing the asset's id, version, signature, size,
 * format, type, timestamps, tags and URLs. Each property has a private setter, so outside code can
 * only read what Gson fills in.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields by reflection, so the private setters do not block parsing.
 */
internal class UploadResult {
    @SerializedName("public_id")
    @Expose
    var publicId: String? = null
        private set
    @SerializedName("version")
    @Expose
    var version: Int? = null
        private set
    @SerializedName("signature")
    @Expose
    var signature: String? = null
        private set
    @SerializedName("width")
    @Expose
    var width: Int? = null
        private set
    @SerializedName("height")
    @Expose
    var height: Int? = null
        private set
    @SerializedName("format")
    @Expose
    var format: String? = null
        private set
    @SerializedName("resource_type")
    @Expose
    var resourceType: String? = null
        private set
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
        private set
    @SerializedName("tags")
    @Expose
    var tags: List<Any>? = null
        private set
    /**
     * Byte count is a Long, so sizes above the Int range still parse.
     */
    @SerializedName("bytes")
    @Expose
    var bytes: Long? = null
        private set
    @SerializedName("type")
    @Expose
    var type: String? = null
        private set
    @SerializedName("etag")
    @Expose
    var etag: String? = null
        private set
    @SerializedName("url")
    @Expose
    var url: String? = null
        private set
    @SerializedName("secure_url")
    @Expose
    var secureUrl: String? = null
        private set
    @SerializedName("original_filename")
    @Expose
    var originalFilename: String? = null
        private set
}
