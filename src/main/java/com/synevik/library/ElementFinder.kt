/*
 * Fold step that yields the first ThreadContextElement found in a coroutine context. Once one is
 * found it is passed along unchanged. Other elements give null until a match appears.
 */
package com.synevik.library

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class ElementFinder :
    (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? {

    override fun invoke(
        found: ThreadContextElement<*>?,
        element: CoroutineContext.Element
    ): ThreadContextElement<*>? {
        if (found != null)
            return found
        return element as? ThreadContextElement<*>
    }
}
