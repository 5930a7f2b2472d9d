/*
 * Declares an open-ended range whose implementers supply their own lessThan ordering and emptiness
 * check.
 */
package com.synevik.library

import kotlin.ranges.OpenEndRange

@SinceKotlin("1.1")
interface ComparableOpenRange<T : Comparable<T>> : OpenEndRange<T> {
    fun lessThan(a: T, b: T): Boolean

    override fun isEmpty(): Boolean
}
