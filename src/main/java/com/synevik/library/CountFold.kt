package com.synevik.library

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Counts the [ThreadContextElement]s of a context; yields the element itself
 * instead of a count when only one has been found so far.
 */
internal class CountFold : (Any?, CoroutineContext.Element) -> Any? {

    override fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            // A non-Int accumulator is an already-found element, which counts as one. The sequence
            // goes 0, then the element, then 2, then 3.
            val count = (countOrElement as? Int) ?: 1 // start counting from one
            return if (count == 0) element else count + 1
        }

        return countOrElement
    }
}
