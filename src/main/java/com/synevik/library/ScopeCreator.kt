package com.synevik.library

/**
 * Makes the lazy values [ScopeFactory] hands out: the block runs once, on first read.
 */
internal object ScopeCreator {

    fun <T> create(block: () -> T): Lazy<T> = lazy(block)

    fun <T> createWithContext(mode: LazyThreadSafetyMode, block: () -> T): Lazy<T> = lazy(mode, block)
}
