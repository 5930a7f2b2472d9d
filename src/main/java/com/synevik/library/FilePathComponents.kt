/*
 * Holds a path split into a root and name segments, and rebuilds a relative File from a contiguous
 * range of those segments.
 */
package com.synevik.library

import java.io.File

internal data class FilePathComponents(
    val root: File,
    val segments: List<File>
) {
    val segmentCount: Int get() = segments.size
    val hasRoot get() = root.path.isNotEmpty()

    fun subPath(beginIndex: Int, endIndex: Int): File {
        // The range is half-open, like subList: for segments a, b, c, subPath(1, 3) gives b/c.
        if (beginIndex < 0 || beginIndex > endIndex || endIndex > segmentCount) throw IllegalArgumentException()
        return segments.subList(beginIndex, endIndex)
            .joinToString(separator = File.separator)
            .let { File(it) }
    }
}
