package com.synevik.library

import coil.size.Size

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
