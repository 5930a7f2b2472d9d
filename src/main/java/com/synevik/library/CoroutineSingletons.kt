/*
 * Three singleton enum markers for suspended, undecided and resumed coroutine states.
 */
package com.synevik.library

@PublishedApi
@SinceKotlin("1.3")
internal enum class CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
