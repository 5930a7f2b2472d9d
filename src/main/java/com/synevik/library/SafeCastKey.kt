package com.synevik.library

import kotlin.coroutines.CoroutineContext

/**
 * Context key that matches itself and the top-level key of [baseKey],
 * narrowing elements through [safeCast].
 */
@SinceKotlin("1.3")
@ExperimentalStdlibApi
public abstract class SafeCastKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    /**
     * Nested SafeCastKeys collapse to the root base key, so matchesKey accepts that root at any
     * depth.
     */
    private val topLevelKey: CoroutineContext.Key<*> =
        if (baseKey is SafeCastKey<*, *>) baseKey.topLevelKey else baseKey

    fun matchesKey(key: CoroutineContext.Key<*>) = key === this || topLevelKey === key
    fun safeCastElement(element: CoroutineContext.Element): E? = safeCast(element)
}
