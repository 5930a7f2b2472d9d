/*
 * Declares a two-argument function type with contravariant inputs, built on Kotlin's FunctionBase.
 */
package com.synevik.library

import kotlin.jvm.internal.FunctionBase

interface BinaryFunction<in P1, in P2, out R : Any?> : FunctionBase<R> {
    fun invoke(p1: P1, p2: P2): R
}
