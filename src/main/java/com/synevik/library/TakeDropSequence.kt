/*
 * Declares drop and take as members, so calls on this type resolve to them rather than to Sequence
 * extensions.
 */
package com.synevik.library

internal interface TakeDropSequence<T>: Sequence<T> {
    fun drop(n: Int): Sequence<T>
    fun take(n: Int): Sequence<T>
}
