package com.synevik.library

/**
 * Implementers supply lessThan to compare values and define isEmpty.
 */
@SinceKotlin("1.1")
interface ComparableOpenRange<T : Comparable<T>> : BoundedRange<T> {
    fun lessThan(a: T, b: T): Boolean

    override fun isEmpty(): Boolean
}
