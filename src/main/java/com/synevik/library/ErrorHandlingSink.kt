/*
 * Wraps an okio Sink so that the first IOException from close, flush or write goes to a callback
 * instead of being thrown. After that, nothing more is forwarded.
 */
package com.synevik.library

import java.io.EOFException
import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/** Invokes callback [onException] if [delegate] throws an [IOException]. */
open class ErrorHandlingSink(delegate: Sink, private val onException: (IOException) -> Unit) : ForwardingSink(delegate) {
    private var failed = false

    override fun close() {
        if (failed) return

        try {
            super.close()
        } catch (e: IOException) {
            // Set before the callback, so a call back into this sink from onException returns
            // early and the callback runs at most once.
            failed = true
            onException(e)
        }
    }

    override fun flush() {
        if (failed) return

        try {
            super.flush()
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }

    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        if (failed) {
            // Consumes the bytes anyway, so the caller's buffer still drains.
            source.skip(byteCount)
            return
        }

        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }
}
