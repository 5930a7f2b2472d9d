/*
 * Contract for loading one kind of data: accept it, name its cache key, then fetch it.
 */
package com.synevik.library

import coil.size.Size
import coil.bitmap.BitmapPool
import coil.decode.Options

interface Fetcher<T : Any> {

    /**
     * By default every value is accepted.
     */
    fun handles(data: T): Boolean = true

    fun key(data: T): String?

    suspend fun fetch(
        pool: BitmapPool,
        data: T,
        size: Size,
        options: Options,
    ): FetchResult?
}
