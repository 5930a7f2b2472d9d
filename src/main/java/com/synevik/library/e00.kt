package com.synevik.library

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi

import kotlin.coroutines.CoroutineContext

/**
 * Callers must opt in to both experimental and delicate coroutine APIs to use this.
 */
@ExperimentalCoroutinesApi
@DelicateCoroutinesApi
interface e00<S> : ContextStateElement<S> {
    fun copy(): e00<S>

    fun withElement(overwritingElement: CoroutineContext.Element): CoroutineContext
}
