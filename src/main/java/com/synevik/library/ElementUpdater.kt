/*
 * Fold step that calls updateThreadContext on each ThreadContextElement of the state's context. It
 * hands the element and the returned value to state.update.
 */
package com.synevik.library

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class ElementUpdater : (ThreadState, CoroutineContext.Element) -> ThreadState {

    override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is ThreadContextElement<*>)
            state.update(
                element,
                (element as ThreadContextElement<Any?>).updateThreadContext(state.context)
            )
        // Other elements leave the state untouched, and the same instance is returned at every
        // step.
        return state
    }
}
