/*
 * A Parcelable holder for an attachment's file name, MIME type and URL, all optional and private.
 */
package com.synevik.library

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class ChatAttachment(
    private var fileName: String? = null,
    private var mimeType: String? = null,

    private var url: String? = null
) : Parcelable
