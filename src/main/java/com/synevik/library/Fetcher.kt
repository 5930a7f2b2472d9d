package com.synevik.library

import coil.size.Size

interface Fetcher<T : Any> {

    /**
     * Accepts any data by default. Override this to narrow what is handled.
     */
    fun handles(data: T): Boolean = true

    fun key(data: T): String?

    suspend fun fetch(
        pool: FetchPool,
        data: T,
        size: Size,
        options: FetchOptions,
    ): FetchResult?
}
