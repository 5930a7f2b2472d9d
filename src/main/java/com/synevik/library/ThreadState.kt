package com.synevik.library

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * The thread-context elements of one context and the old values their update returned, so that
 * [restore] can put each thread's state back, the last updated first.
 */
internal class ThreadState(val context: CoroutineContext, n: Int) {
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    private val values = arrayOfNulls<Any>(n)
    private var count = 0

    @Suppress("UNCHECKED_CAST")
    fun update(element: ThreadContextElement<*>, value: Any?) {
        elements[count] = element as ThreadContextElement<Any?>
        values[count++] = value
    }

    fun restore(context: CoroutineContext) {
        for (i in count - 1 downTo 0) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
