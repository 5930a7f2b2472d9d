package com.synevik.library

import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/** Observes HTTP/2 streams pushed by the server. */
interface PushObserver {
    /**
     * Receives the request headers of a pushed stream.
     *
     * @param streamId server-initiated stream ID.
     *
     * @param requestHeaders the headers of the pushed request.
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Receives the response headers of a pushed stream.
     *
     * @param streamId server-initiated stream ID.
     *
     * @param responseHeaders the response headers.
     *
     * @param last whether this is the last frame of the stream.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * Receives a chunk of pushed response data.
     *
     * @param streamId server-initiated stream ID.
     *
     * @param source location of data corresponding with this stream.
     *
     * @param byteCount number of bytes available from `source`.
     *
     * @param last whether this is the last frame of the stream.
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Indicates that the stream has been reset.
     *
     * @param streamId server-initiated stream ID.
     *
     * @param errorCode reason for resetting the stream.
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * NONE is a shared stateless instance for callers that take no interest in pushed streams.
     */
    companion object {
        /** Observer that skips all pushed data and returns true from every callback. */
        @JvmField
        val NONE: PushObserver = NoPushObserver()

        private class NoPushObserver : PushObserver {
            // Every callback returns true whatever the stream ID or headers.
            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(
                streamId: Int,
                responseHeaders: List<Header>,
                last: Boolean
            ): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun onData(
                streamId: Int,
                source: BufferedSource,
                byteCount: Int,
                last: Boolean
            ): Boolean {
                // The pushed bytes are consumed rather than ignored, so the source ends up
                // positioned past this frame's data.
                source.skip(byteCount.toLong())
                return true
            }

            // A reset needs no handling here because nothing is kept per stream.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
