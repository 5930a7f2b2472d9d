/*
 * Walks a FloatArray from front to back, returning one element per nextFloat call.
 */
package com.synevik.library

import java.util.NoSuchElementException

private class FloatArrayIterator(private val array: FloatArray) : FloatIterator() {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun nextFloat(): Float {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoing the increment keeps index at the array size, so hasNext stays false after an
            // overrun.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
