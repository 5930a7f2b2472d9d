/*
 * Walks a LongArray from front to back as a primitive LongIterator.
 */
package com.synevik.library

import java.util.NoSuchElementException

private class LongArrayIterator(private val array: LongArray) : LongIterator() {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size

    override fun nextLong(): Long {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the post-increment so that a failed call leaves index at array.size and hasNext
            // stays false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
