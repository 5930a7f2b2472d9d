/*
 * Steps through chars from first toward last, going upward for a positive step and downward
 * otherwise, and ends after it yields last.
 */
package com.synevik.library

class CharRangeIterator(
    first: Char,
    last: Char,
    private val step: Int
) : CharIterator() {
    private val last: Int = last.code
    private var inProgress = if (step > 0) first.compareTo(last) <= 0 else first.compareTo(last) >= 0
    private var next: Int = if (inProgress) first.code else this.last

    override operator fun hasNext(): Boolean {
        return inProgress
    }

    override fun nextChar(): Char {
        val value = next
        // Iteration ends only on exact equality; for example, 'a' to 'e' with step 2 yields a, c,
        // e.
        if (value == last) {
            if (!inProgress) throw NoSuchElementException()
            inProgress = false
        } else {
            next += step
        }
        return value.toChar()
    }
}
