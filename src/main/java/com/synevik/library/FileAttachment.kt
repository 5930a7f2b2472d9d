/*
 * Describes a content Uri as a parcelable attachment. When built from a Context, it fills name,
 * size and type from the ContentResolver.
 */
package com.synevik.library

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import kotlinx.parcelize.Parcelize

@Parcelize
class FileAttachment(
  val uri: Uri,
  var fileName: String? = null,
  var size: Long = 0,
  var mimeType: String = "file/*",
  var extension: String? = null,
  var mediaType: String? = null,
) : Parcelable {
  constructor(context: Context, uriPath: String) : this(context, Uri.parse(uriPath))

  constructor(context: Context, uri: Uri) : this(
    uri
  ) {
    val contentResolver = context.contentResolver
    val cursor = contentResolver.query(uri, null, null, null, null)
    cursor?.use {
      val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
      val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
      if (it.moveToFirst()) {
        fileName = it.getString(nameIndex)
        size = it.getLong(sizeIndex)
      }
    }
    mimeType = contentResolver.getType(uri) ?: mimeType
    mediaType = mimeType.substringBefore("/")
    // A name with no dot gives the whole name. A null fileName, or a null from nullIfBlank, falls
    // back to mediaType.
    extension = fileName?.substringAfterLast(".")
      .nullIfBlank()
      ?: mediaType
  }
}
