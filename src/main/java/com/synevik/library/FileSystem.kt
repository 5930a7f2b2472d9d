/*
 * Abstracts file access behind okio Source and Sink streams, plus delete, rename, size and
 * existence checks, with SYSTEM as the shared default implementation.
 */
package com.synevik.library

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okio.Sink
import okio.Source

interface FileSystem {
    @Throws(FileNotFoundException::class)
    fun source(file: File): Source

    @Throws(FileNotFoundException::class)
    fun sink(file: File): Sink

    @Throws(FileNotFoundException::class)
    fun appendingSink(file: File): Sink

    @Throws(IOException::class)
    fun delete(file: File)

    fun exists(file: File): Boolean

    fun size(file: File): Long

    @Throws(IOException::class)
    fun rename(from: File, to: File)

    @Throws(IOException::class)
    fun deleteContents(directory: File)

    companion object {
        // @JvmField exposes it to Java as a static field of FileSystem.
        @JvmField
        val SYSTEM: FileSystem = SystemFileSystem()
    }
}
