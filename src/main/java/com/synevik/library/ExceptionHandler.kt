package com.synevik.library

import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.CoroutineContext

/**
 * Context element that handles uncaught exceptions.
 */
public interface ExceptionHandler : CoroutineContext.Element {
    /**
     * Key of this context element.
     */
    public companion object Key : CoroutineContext.Key<ExceptionHandler>

    /**
     * Handles [exception] that was thrown in [context].
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    public fun handleException(context: CoroutineContext, exception: Throwable)
}
