/*
 * A minimal CoroutineScope that exposes the given context unchanged; toString prints that context.
 */
package com.synevik.library

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class ContextScope(context: CoroutineContext) : CoroutineScope {
    override val coroutineContext: CoroutineContext = context

    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
