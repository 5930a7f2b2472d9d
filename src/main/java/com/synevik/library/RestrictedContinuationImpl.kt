/*
 * Base continuation for restricted suspension. It accepts only a null completion or one whose
 * context is EmptyCoroutineContext, and always reports the empty context.
 */
package com.synevik.library

import kotlin.SinceKotlin
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@SinceKotlin("1.3")
abstract class RestrictedContinuationImpl(
    completion: Continuation<Any?>?
) : kotlin.coroutines.jvm.internal.a_2(completion) {
    init {
        // Any other context throws IllegalArgumentException at construction.
        require(completion == null || completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
