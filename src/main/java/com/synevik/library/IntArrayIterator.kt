/*
 * Iterates an IntArray from index 0. Reading past the end steps the index back and throws
 * NoSuchElementException, so every later call fails the same way.
 */
package com.synevik.library

import java.util.NoSuchElementException

internal class IntArrayIterator(private val array: IntArray) : IntIterator() {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun nextInt(): Int {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
