package com.synevik.library

/**
 * A sequence that passes each value of the underlying [sequence] together with its index to [transformer].
 */
class IndexedSequence<T, R>(
        private val sequence: Sequence<T>,
        private val transformer: (index: Int, T) -> R) : Sequence<R> {
    /**
     * Each iterator() call starts again at index 0 with a fresh underlying iterator.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        var index = 0

        override fun hasNext() = iterator.hasNext()

        override fun next(): R {
            // After Int.MAX_VALUE items the post-increment wraps to a negative value. The check
            // throws instead of passing that index on.
            val current = index++
            if (current < 0) throw ArithmeticException("Index overflow")
            return transformer(current, iterator.next())
        }
    }
}
