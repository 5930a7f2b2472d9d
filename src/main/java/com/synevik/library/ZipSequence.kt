package com.synevik.library

/**
 * A sequence which returns the results of applying the given [transform] function to the next
 * element of the [sequence1] and the [sequence2] in the lock-step. The resulting sequence stops
 * as soon as the shortest input sequence ends.
 */
class ZipSequence<T1, T2, V>(
    private val sequence1: Sequence<T1>,
    private val sequence2: Sequence<T2>,
    private val transform: (T1, T2) -> V
) : Sequence<V> {

    /**
     * Each call starts fresh input iterators, so inputs that can be iterated only once support one
     * pass.
     */
    override fun iterator(): Iterator<V> = object : Iterator<V> {
        val iterator1 = sequence1.iterator()
        val iterator2 = sequence2.iterator()

        // next does not check hasNext; past the shorter end the exhausted input throws.
        override fun next(): V {
            return transform(iterator1.next(), iterator2.next())
        }

        override fun hasNext(): Boolean {
            // && short-circuits, so iterator2.hasNext is not called once iterator1 is exhausted.
            return iterator1.hasNext() && iterator2.hasNext()
        }
    }
}
