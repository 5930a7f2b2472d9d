/*
 * Base class for coroutine context elements; the subclass supplies the element's key.
 */
package com.synevik.library

import kotlin.SinceKotlin
import kotlin.coroutines.CoroutineContext

@SinceKotlin("1.3")
abstract class BaseCoroutineElement(
    override val key: CoroutineContext.Key<*>
) : CoroutineContext.Element
