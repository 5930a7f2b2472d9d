/*
 * A ThreadContextElement that also declares copy(), which returns another e00, and withElement(),
 * which takes an overwriting element and returns a CoroutineContext. Its use requires opting in to
 * the experimental and delicate coroutine APIs.
 */
package com.synevik.library


import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ThreadContextElement

@ExperimentalCoroutinesApi
@DelicateCoroutinesApi
interface e00<S> : ThreadContextElement<S> {
    fun copy(): e00<S>

    fun withElement(overwritingElement: CoroutineContext.Element): CoroutineContext
}
