/*
 * A coroutine context with no elements: lookups find nothing, folding returns the initial value,
 * and adding another context yields that context unchanged.
 */
package com.synevik.library

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

@SinceKotlin("1.3")
public object EmptyContext : CoroutineContext, Serializable {
    /**
     * Deserialization returns the single instance, so comparison by identity still holds.
     */
    private fun readResolve(): Any = EmptyContext
    private const val serialVersionUID: Long = 0

    override fun <E : Element> get(key: Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial
    override fun plus(context: CoroutineContext): CoroutineContext = context
    override fun minusKey(key: Key<*>): CoroutineContext = this
    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
