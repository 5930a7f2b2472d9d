/*
 * Orders values by their own compareTo, and returns the ReversedComparator object whenever a
 * reversed ordering is requested.
 */
package com.synevik.library

import java.util.Comparator

internal object ComparableComparator : Comparator<Comparable<Any>> {

    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>): Int {
        return o1.compareTo(o2)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReversedComparator
    }
}
