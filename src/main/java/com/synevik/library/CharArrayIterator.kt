/*
 * Iterates a CharArray from index 0 and throws NoSuchElementException once past the end.
 */
package com.synevik.library

private class CharArrayIterator(private val array: CharArray) : CharIterator() {
    private var index = 0
    override operator fun hasNext(): Boolean {
        return index < array.size
    }

    override fun nextChar(): Char {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so that later calls fail the same way.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
