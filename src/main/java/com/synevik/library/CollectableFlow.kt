package com.synevik.library

/**
 * Re-declares collect as the suspending entry point for collection.
 */
interface CollectableFlow<out T> : Collectable<T> {
    override suspend fun collect(collector: Collector<T>)
}
