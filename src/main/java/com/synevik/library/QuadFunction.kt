/*
 * Function type with four arguments, callable with plain call syntax.
 */
package com.synevik.library

interface QuadFunction<in P1, in P2, in P3, in P4, out R : Any?> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
