package com.synevik.library

import coil.size.Size
import coil.bitmap.BitmapPool
import coil.decode.DecodeResult
import coil.decode.Options
import okio.BufferedSource

/**
 * decode returns a nullable DecodeResult, so callers must handle null.
 */
interface ImageDecoder {

    /** Returns true if this decoder can decode [source]. */
    fun handles(source: BufferedSource, mimeType: String?): Boolean

    /** Decodes [source] into a [DecodeResult]. */
    suspend fun decode(
        pool: BitmapPool,
        source: BufferedSource,
        size: Size,
        options: Options
    ): DecodeResult?
}
