/*
 * Wraps another Source and passes its bytes through unchanged, except for the two bytes after each
 * four-byte graphicControlPrefix, which it may rewrite. request pulls bytes from the superclass
 * into a private buffer, and indexOfPattern searches that buffer. readBuffered copies bytes from
 * the buffer to the sink. read drives this loop once per match.
 */
package com.synevik.library

import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.Source

class GifTrailerStrippingSource(
    delegate: Source
) : ForwardingSource(delegate) {
    private val buffer = Buffer()

    /**
     * Finds the pattern's first byte, then compares the whole pattern at that spot; on a mismatch
     * it searches again from one byte past the candidate. It returns -1 once the first byte no
     * longer occurs in the buffer. Note that request here only asks for pattern-length bytes in
     * total.
     */
    private fun indexOfPattern(bytes: ByteString): Long {
        var from = -1L
        while (true) {
            val i = buffer.indexOf(bytes[0], from + 1)
            if (i == -1L || (request(bytes.size.toLong()) && buffer.rangeEquals(i, bytes))) {
                return i
            }
            from = i
        }
    }

    /**
     * Tops the buffer up with a single superclass read of the shortfall; for example, with 3 bytes
     * buffered and byteCount 8 it asks for 5. It returns true if enough was already buffered or
     * that read delivered all 5.
     */
    private fun request(byteCount: Long): Boolean {
        if (buffer.size >= byteCount) return true
        val remainder = byteCount - buffer.size
        return super.read(buffer, remainder) == remainder
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        request(byteCount)
        // An empty buffer after the refill means end of stream, except for a zero-byte request,
        // which returns 0.
        if (buffer.size == 0L) return if (byteCount == 0L) 0L else -1L

        var totalBytesRead = 0L
        while (true) {
            // Each pass handles one match, so everything up to the last match is copied before the
            // remaining bytes are.
            val prefixPos = indexOfPattern(graphicControlPrefix)
            if (prefixPos == -1L) {
                if (totalBytesRead < byteCount) {
                    totalBytesRead += readBuffered(sink, byteCount - totalBytesRead)
                }

                // Returns -1 only when nothing at all was copied during this call.
                return if (totalBytesRead == 0L) -1 else totalBytesRead
            }

            // Copies through the end of the pattern, so buffer[0] is now the first byte after it.
            totalBytesRead += readBuffered(sink, prefixPos + 4)

            // Replaces a frame delay whose low byte is below 2 with a delay of 10
            if (request(5) && buffer[4] == 0x00.toByte() && buffer[1] < 2) {
                sink.writeByte(buffer[0].toInt())
                sink.writeByte(10)
                sink.writeByte(0)
                buffer.skip(3)
            }
        }
    }

    private fun readBuffered(sink: Buffer, byteCount: Long): Long {
        // buffer.read returns -1 when the buffer is empty, and clamping that to 0 keeps the
        // running total from shrinking.
        return buffer.read(sink, byteCount).coerceAtLeast(0L)
    }

    private companion object {
        val graphicControlPrefix = "0021F904".decodeHex()
    }
}
