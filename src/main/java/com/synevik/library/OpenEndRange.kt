/*
 * A half-open range: it includes start and excludes endExclusive.
 */
package com.synevik.library

@ExperimentalStdlibApi
@SinceKotlin("1.7")
internal interface OpenEndRange<T : Comparable<T>> {
    val start: T
    val endExclusive: T

    fun contains(value: T): Boolean = value >= start && value < endExclusive
    /**
     * For example, 5 until 5 is empty, and for 2 until 5, contains(2) is true while contains(5) is
     * false.
     */
    fun isEmpty(): Boolean = start >= endExclusive
}
