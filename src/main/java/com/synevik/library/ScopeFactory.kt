/*
 * Static entry points that pass a block to ScopeCreator and return its Lazy, optionally with an
 * explicit thread-safety mode.
 */
package com.synevik.library

internal object ScopeFactory : ScopeFactoryBase() {
    @JvmStatic
    fun <T> createScope(block: () -> T): Lazy<T> {
        return ScopeCreator.create(block)
    }

    @JvmStatic
    fun <T> createScopeWithContext(mode: LazyThreadSafetyMode, block: () -> T): Lazy<T> {
        return ScopeCreator.createWithContext(mode, block)
    }
}
