/*
 * Top-level functions that pass each comparison or ordering request to ComparatorFunctions or
 * MaxOfFunctions, adding no logic of their own.
 */
package com.synevik.library

public fun compareValues(a: Comparable<*>?, b: Comparable<*>?): Int {
			return ComparatorFunctions.compareValues(a, b)
		}

public fun reverseOrder(): kotlin.Comparator<Comparable<Any>> {
			return ComparatorFunctions.reverseOrder()
		}

public fun naturalOrder(): kotlin.Comparator<Comparable<Any>> {
			return ComparatorFunctions.naturalOrder()
		}

public fun maxOf(a: Comparable<*>, b: Comparable<*>): Comparable<Any> {
			return MaxOfFunctions.maxOf(a, b)
		}
