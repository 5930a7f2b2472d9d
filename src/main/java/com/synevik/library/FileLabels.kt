package com.synevik.library

import java.io.File

internal object FileLabels {

    /**
     * Builds a label string for a file:
     * - just File -> toString()
     * - File + other -> "File -> Other"
     * - + reason -> "File -> Other: Reason"
     */
    internal fun label(file: File, other: File?, reason: String?): String {
        // Null parts are skipped, so label(a, null, "gone") gives "a: gone".
        return buildString {
            append(file.toString())
            if (other != null) append(" -> $other")
            if (reason != null) append(": $reason")
        }
    }
}
