/*
 * Pairs a title with an array of extensions and compares instances by content; the
 * single-extension constructor wraps one string in a one-element array.
 */
package com.synevik.library.core.options.files

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FileExtension(
    val title: String,
    val extensions: Array<String>
) : Serializable {

    constructor(title: String, extension: String) : this(title, arrayOf(extension))

    // The extension arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileExtension

        if (title != other.title) return false
        if (!extensions.contentEquals(other.extensions)) return false

        return true
    }

    /**
     * Agrees with equals: equal titles plus arrays holding the same strings in the same order give
     * the same hash.
     */
    override fun hashCode(): Int {
        return title.hashCode() * 31 + extensions.contentHashCode()
    }
}
