/*
 * The reflective lookup of the pre-handler getter runs at most once per instance. Its result is
 * cached whether it is the Method or null. If there is no usable public static method, or it
 * returns no handler, the exception is not forwarded.
 */
package com.synevik.library

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.CoroutineContext

/**
 * Passes coroutine exceptions to the thread's uncaught exception pre-handler on API 26 and 27.
 *
 * @see Thread.getUncaughtExceptionPreHandler
 */
class UncaughtPreHandlerExceptionHandler : BaseCoroutineElement(ExceptionHandler.Key),
    ExceptionHandler {

    /**
     * Holding this object means the lookup has not run yet. Afterwards the field holds the Method
     * or null, so a failed lookup is never retried. Volatile lets other threads see the stored
     * result.
     */
    @Volatile
    private var _preHandler: Any? = this

    private val preHandler: Method?
        get() {
            if (_preHandler != this) return _preHandler as Method?
            return try {
                val method = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                val isValid =
                    Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers)

                if (isValid) method else null
            } catch (ignored: Throwable) {
                null
            }.also { _preHandler = it }
        }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT !in (Build.VERSION_CODES.O until Build.VERSION_CODES.P)) return

        (preHandler?.invoke(null) as? Thread.UncaughtExceptionHandler)?.let { handler ->
            handler.uncaughtException(
                Thread.currentThread(), exception
            )
        }
    }
}
