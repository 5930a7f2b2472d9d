package com.synevik.library

/**
 * Shortens a URL or CDN path to its last path segments: keep = 3 turns
 * "https://host/a/b/c/file.png" into "b/c/file.png"; keep = 0 leaves the value whole.
 */
object StringTruncator {

    fun truncate(keep: Int, value: String?): String {
        if (value == null) return ""
        if (keep <= 0) return value
        val segments = value.trimEnd('/').split('/')
        if (segments.size <= keep) return value
        return segments.takeLast(keep).joinToString("/")
    }

    fun truncateIfNeed(keep: Int, value: String?): String? = value?.let { truncate(keep, it) }
}

internal fun truncate(keep: Int, value: String?): String = StringTruncator.truncate(keep, value)
