/*
 * Shows a share chooser for a text, a URI or both, using an ACTION_SEND intent with the given MIME
 * type.
 */
package com.synevik.library

import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.share(
    uri: Uri? = null,
    text: String? = null,
    mimeType: String? = "file/*"
) {
    val chooserIntent = Intent(Intent.ACTION_SEND).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the chosen app read the URI sent as EXTRA_STREAM.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        type = mimeType

        text?.let {
            putExtra(Intent.EXTRA_TEXT, text)
        }

        uri?.let {
            val newUri = Uri.parse(it.toString())
            newUri?.let {
                putExtra(Intent.EXTRA_STREAM, newUri)
            }
        }
    }

    val title = resources.getString(R.string.hc_send_intent_title)
    val finalIntent = Intent.createChooser(chooserIntent, title)
    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // Checks the inner ACTION_SEND intent; when no app can receive it, nothing is started.
    if (chooserIntent.resolveActivity(packageManager) != null) {
        startActivity(finalIntent, null)
    }
}
