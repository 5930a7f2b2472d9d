package com.synevik.library

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Long`.
 * @property step the number by which the value is incremented on each step.
 */
class LongRangeIterator(
    first: Long,
    last: Long,
    private val step: Long
) : LongIterator() {
    /**
     * An empty progression, where first lies past last in the step's direction, starts finished.
     */
    private var inProgress = if (step > 0) first <= last else first >= last
    private val last = last
    /**
     * When empty, next is parked on last so the first nextLong call throws.
     */
    private var next = if (inProgress) first else last

    override fun hasNext(): Boolean {
        return inProgress
    }

    override fun nextLong(): Long {
        val value = next
        // Iteration ends only when next equals last, so last is expected to lie on the
        // progression.
        if (value == last) {
            if (!inProgress) throw NoSuchElementException()
            inProgress = false
        } else {
            next += step
        }
        return value
    }
}
