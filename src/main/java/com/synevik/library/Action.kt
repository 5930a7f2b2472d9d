package com.synevik.library

/**
 * A function that takes no arguments and returns a result of type [R].
 */
interface Action<R> : kotlin.Function<R> {
    /** Execute the action. */
    operator fun invoke(): R
}
