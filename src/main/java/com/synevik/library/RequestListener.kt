package com.synevik.library

import android.graphics.Bitmap
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import coil.decode.DecodeResult
import coil.decode.Options
import coil.request.ImageRequest
import coil.request.ImageResult.Metadata
import coil.size.Size

/**
 * A class that listens to the request lifecycle.
 *
 * Override the methods you wish to observe.
 */
interface RequestListener : ImageRequest.Listener {

    @MainThread
    override fun onStart(request: ImageRequest) {}

    /**
     * Runs on the main thread like onStart. The size is reported separately through
     * onSizeResolved.
     */
    @MainThread
    fun onPrepare(request: ImageRequest) {}

    /**
     * @param size The [Size] resolved for the request.
     */
    @MainThread
    fun onSizeResolved(request: ImageRequest, size: Size) {}

    /**
     * @param request The request that completed.
     * @param metadata Metadata of the successful request.
     */
    @MainThread
    override fun onSuccess(request: ImageRequest, metadata: Metadata) {}

    /**
     * @param request The request that failed.
     * @param throwable The error that caused the failure.
     */
    @MainThread
    override fun onError(request: ImageRequest, throwable: Throwable) {}

    /**
     * @param request The request that was cancelled.
     */
    @MainThread
    override fun onCancel(request: ImageRequest) {}

    /**
     * @param input The input data.
     */
    @AnyThread
    fun onMapStart(request: ImageRequest, input: Any) {}

    /**
     * @param output The mapped data.
     */
    @AnyThread
    fun onMapEnd(request: ImageRequest, output: Any) {}

    /**
     * @param fetcher The [Fetcher] that is being executed.
     * @param options The options used for the fetch.
     */
    @WorkerThread
    fun onFetchStart(request: ImageRequest, fetcher: Fetcher<*>, options: Options) {}

    /**
     * @param fetcher The [Fetcher] that loaded the data.
     * @param options The options used for the fetch.
     * @param result The [FetchResult].
     */
    @WorkerThread
    fun onFetchEnd(request: ImageRequest, fetcher: Fetcher<*>, options: Options, result: FetchResult) {}

    /**
     * @param decoder The [Decoder] that is being executed.
     * @param options The options used for the decode.
     */
    @WorkerThread
    fun onDecodeStart(request: ImageRequest, decoder: ImageDecoder, options: Options) {}

    /**
     * @param decoder The [Decoder] that decoded the data.
     * @param options The options used for the decode.
     * @param result The [DecodeResult].
     */
    @WorkerThread
    fun onDecodeEnd(request: ImageRequest, decoder: ImageDecoder, options: Options, result: DecodeResult) {}

    /**
     * @param input The input [Bitmap].
     */
    @WorkerThread
    fun onTransformStart(request: ImageRequest, input: Bitmap) {}

    /**
     * @param output The output [Bitmap].
     */
    @WorkerThread
    fun onTransformEnd(request: ImageRequest, output: Bitmap) {}

    /**
     * Main-thread callback with an empty default. Overriding it is optional.
     */
    @MainThread
    fun onStop(request: ImageRequest) {}

    /**
     * Main-thread callback with an empty default. Overriding it is optional.
     */
    @MainThread
    fun onFinish(request: ImageRequest) {}

    /**
     * [Factory] is a functional interface that produces a [RequestListener] for a given [ImageRequest].
     */
    fun interface Factory {

        /**
         * Create a listener for the provided image [request].
         *
         * @param request The request to create the listener for.
         * @return A listener observing the given request.
         */
        fun create(request: ImageRequest): RequestListener

        /**
         * NO_OP_FACTORY is built through create, so every request it serves gets the one shared
         * NO_OP instance.
         */
        companion object {
            /** A [Factory] that always returns [NO_OP]. */
            @JvmField
            val NO_OP_FACTORY = create(NO_OP)

            /** Constructs a [Factory] that returns the same [listener] for all image requests. */
            @JvmStatic
            @JvmName("create")
            fun create(listener: RequestListener): Factory = Factory { listener }
        }
    }

    companion object {
        /**
         * A single shared listener with only the empty defaults; it holds no per-request state, so
         * reusing it across requests changes nothing.
         */
        @JvmField
        val NO_OP: RequestListener = object : RequestListener {}
    }
}
