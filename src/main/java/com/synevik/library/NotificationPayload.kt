/*
 * Parcelable notification data built through its nested fluent Builder. Callers set fields by
 * chaining setters, then call build, which copies each builder value through the private
 * constructors. setUrl is the only setter that checks its input, so a rejected or null url leaves
 * the earlier value in place.
 */
package com.synevik.library

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class NotificationPayload
/**
 * Private, so instances come only from Builder.build.
 */
private constructor(
    val title: String?,
    val timestamp: Long,
    val silent: Boolean,
    val subtitle: String?,
    val url: String?,
    val uri: Uri?,
    val image: FileAttachment?
) : Parcelable {
    // Reads every value from the builder's getters at build time.
    private constructor(builder: Builder) : this(
            title = builder.getTitle(),
            timestamp = builder.getTimestamp(),
            silent = builder.isSilent(),
            subtitle = builder.getSubtitle(),
            url = builder.getUrl(),
            uri = builder.getUri(),
            image = builder.getImage()
    )

    companion object

    class Builder {

        /**
         * title starts as an empty string, while the other nullable fields start as null.
         */
        private var title: String? = ""
        private var timestamp: Long = 0L
        private var silent: Boolean = false
        private var subtitle: String? = null
        private var url: String? = null
        private var uri: Uri? = null
        private var image: FileAttachment? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun getTitle(): String? = title

        fun setTimestamp(timestamp: Long): Builder {
            this.timestamp = timestamp
            return this
        }

        fun getTimestamp(): Long = timestamp

        fun setSilent(silent: Boolean): Builder {
            this.silent = silent
            return this
        }

        fun isSilent(): Boolean = silent

        fun getSubtitle(): String? = subtitle

        fun setUrl(url: String?): Builder {
            // Logs the raw argument before it is checked.
            Logger.log("URLURL", "Supposed url: $url")
            // Stores url only if it fully matches one of two patterns: a path starting with "/"
            // that contains a dot, such as "/files/a.png", or a host-like name whose last dot-part
            // has 2 to 5 letters, with an optional scheme, port and path, such as "example.com/x".
            // Both null and "not a url" leave the field unchanged.
            url?.let { urlValue ->
                if (Regex("^\\/(\\w*\\/)*(.*)\\..*").matches(urlValue) ||
                        Regex("(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\\/?\\S*)?").matches(urlValue)) {
                    this.url = urlValue
                }
            }

            return this
        }

        fun getUrl(): String? {
            return url
        }

        fun setUri(uri: Uri?): Builder {
            this.uri = uri
            return this
        }

        fun getUri(): Uri? = uri

        fun setImage(image: FileAttachment?): Builder {
            this.image = image
            return this
        }

        fun getImage(): FileAttachment? = image

        /**
         * Each call makes a new payload from the builder's current values.
         */
        fun build() = NotificationPayload(this)
    }
}
