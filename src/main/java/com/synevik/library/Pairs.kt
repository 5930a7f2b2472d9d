/*
 * Adds an infix helper that wraps any two values in a Tuple2, as in a pairOf b.
 */
package com.synevik.library

infix fun <A, B> A.pairOf(that: B): Tuple2<A, B> = Tuple2(this, that)
