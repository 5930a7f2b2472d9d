/*
 * Supplies source elements and a key for each one, for grouping by key.
 */
package com.synevik.library

@SinceKotlin("1.1")
internal interface KeyGrouping<T, out K> {

    fun sourceIterator(): Iterator<T>

    fun keyOf(element: T): K
}
