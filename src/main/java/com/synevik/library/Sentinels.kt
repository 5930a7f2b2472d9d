package com.synevik.library

import kotlin.jvm.JvmField

/**
 * Sentinel values for representing special conditions.
 */
internal object Sentinels {
    /**
     * JvmField exposes each as a plain static field to Java callers.
     */
    @JvmField val NULL = TokenSymbol("NULL")
    @JvmField val UNINITIALIZED = TokenSymbol("UNINITIALIZED")
    @JvmField val DONE = TokenSymbol("DONE")
}
