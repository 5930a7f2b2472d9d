@file:Suppress("NewApi")

package com.synevik.library

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * setRemoveOnCancelPolicy, looked up via reflection; `null` if it can't be found.
 */
private val removeOnCancelMethod = run {
    // Looked up once when the file loads, so each call of tryEnableRemoveOnCancel skips the
    // reflection lookup.
    try {
        ScheduledThreadPoolExecutor::class.java.getMethod("setRemoveOnCancelPolicy", Boolean::class.java)
    } catch (ignored: Throwable) {
        null
    }
}

/**
 * @return `true` if remove on cancel policy is successfully enabled.
 */
fun tryEnableRemoveOnCancel(executor: Executor): Boolean {
    try {
        // Returns false, without throwing, when the executor is not a ScheduledThreadPoolExecutor,
        // the method is unavailable, or invoking it fails.
        val ste = executor as? ScheduledThreadPoolExecutor ?: return false
        val method = removeOnCancelMethod ?: return false
        method.invoke(ste, true)
        return true
    } catch (ignored: Throwable) {
        return false
    }
}

fun <E> createCopyOnWriteList(): MutableList<E> = CopyOnWriteArrayList()
