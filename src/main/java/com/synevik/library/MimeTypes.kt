package com.synevik.library

import android.webkit.MimeTypeMap

/**
 * MIME types of file names, by extension.
 */
internal object MimeTypes {

    /** e.g. "photo.PNG" gives "image/png"; an unknown or missing extension gives any type. */
    fun getMimeType(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }
}
