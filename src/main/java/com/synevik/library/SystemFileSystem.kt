package com.synevik.library

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okio.Sink
import okio.Source
import okio.appendingSink
import okio.sink
import okio.source

/**
 * [FileSystem.SYSTEM]: the device's own files, through java.io and Okio.
 */
internal class SystemFileSystem : FileSystem {

    @Throws(FileNotFoundException::class)
    override fun source(file: File): Source = file.source()

    // A missing parent directory is made, so a new file can be written into it.
    @Throws(FileNotFoundException::class)
    override fun sink(file: File): Sink = try {
        file.sink()
    } catch (e: FileNotFoundException) {
        file.parentFile?.mkdirs()
        file.sink()
    }

    @Throws(FileNotFoundException::class)
    override fun appendingSink(file: File): Sink = try {
        file.appendingSink()
    } catch (e: FileNotFoundException) {
        file.parentFile?.mkdirs()
        file.appendingSink()
    }

    // A file that is already gone counts as deleted.
    @Throws(IOException::class)
    override fun delete(file: File) {
        if (!file.delete() && file.exists()) {
            throw IOException("failed to delete $file")
        }
    }

    override fun exists(file: File): Boolean = file.exists()

    override fun size(file: File): Long = file.length()

    @Throws(IOException::class)
    override fun rename(from: File, to: File) {
        delete(to)
        if (!from.renameTo(to)) {
            throw IOException("failed to rename $from to $to")
        }
    }

    // Empties the directory, its subdirectories included; the directory itself stays.
    @Throws(IOException::class)
    override fun deleteContents(directory: File) {
        val files = directory.listFiles() ?: throw IOException("not a readable directory: $directory")
        for (file in files) {
            if (file.isDirectory) {
                deleteContents(file)
            }
            delete(file)
        }
    }
}
