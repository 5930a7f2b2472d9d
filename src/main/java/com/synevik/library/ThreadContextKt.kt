package com.synevik.library

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

@JvmField
val NO_THREAD_ELEMENTS: TokenSymbol = TokenSymbol("NO_THREAD_ELEMENTS")

/**
 * Updates the thread with the [ThreadContextElement]s of [context] and returns their previous state.
 * Returns [NO_THREAD_ELEMENTS] if [context] doesn't have any such elements.
 */
fun prepareThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    @Suppress("NAME_SHADOWING")
    val countOrElement = countOrElement ?: threadContextCountOrElement(context)
    // Zero means the context has no thread elements, so nothing is updated. The boxed value of 0
    // is cached, so the identity check matches it.
    if (countOrElement === 0) return NO_THREAD_ELEMENTS
    // An Int count means several elements, each updated and recorded in a ThreadState. Otherwise
    // the single element is updated directly, and its own previous value is returned.
    return if (countOrElement is Int) {
        context.fold(ThreadState(context, countOrElement), updateFold)
    } else {
        (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
    }

}

/**
 * Restores the values that were updated by a call to [prepareThreadContext].
 */
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // The marker means prepareThreadContext changed nothing, so there is nothing to undo.
    if (oldState === NO_THREAD_ELEMENTS) return // very fast path
    // slow path

    if (oldState is ThreadState) {
        oldState.restore(context)
    } else {
        // A lone element's old state carries no reference to it, so the first thread element is
        // found again in the context.
        val threadState = context.fold(null, elementFold) as ThreadContextElement<Any?>
        threadState.restoreThreadContext(context, oldState)
    }

}

/**
 * Folds [context] into the number of its [ThreadContextElement]s,
 * or into the element itself when there is exactly one.
 */
fun threadContextCountOrElement(context: CoroutineContext): Any = context.fold(0, countFold)!!

private val countFold = CountFold()


private val elementFold = ElementFinder()


private val updateFold = ElementUpdater()
