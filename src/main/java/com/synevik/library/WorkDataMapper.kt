/*
 * Converts file attachments to and from WorkManager input data for background jobs. Writing stores
 * eight fields, but reading rebuilds the attachment from the path alone.
 */
package com.synevik.library

import android.content.Context
import androidx.work.Data

internal fun FileAttachment.toWorkData(cid: String, chatId: Int?): Data {
    val pairs = arrayOf(
        "name" to fileName,
        "path" to uri.toString(),
        "size" to size,
        "mimeType" to mimeType,
        "extension" to extension,
        "resourceType" to mediaType,
        "cid" to cid,
        "chatId" to chatId
    )
    val dataBuilder = Data.Builder()
    // Each pair is written under its key, and null values such as a missing chatId are stored as
    // null.
    for (pair in pairs) {
        dataBuilder.put(pair.first, pair.second)
    }
    return dataBuilder.build()
}

/**
 * Only "path" is read back; FileAttachment works out the remaining details from the context and
 * the URI string.
 */
internal fun Data.fromWorkData(context: Context): FileAttachment {
    return FileAttachment(context, getString("path") ?: "")
}
