package com.synevik.library

import java.util.Comparator

/**
 * Natural ordering turned around: the comparator [ComparableComparator.reversed] hands out.
 */
internal object ReversedComparator : Comparator<Comparable<Any>> {

    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>): Int {
        return o2.compareTo(o1)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ComparableComparator
    }
}
