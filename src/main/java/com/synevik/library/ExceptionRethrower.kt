/*
 * A flow collector that ignores each emitted value and rethrows the stored cause instead.
 */
package com.synevik.library

import kotlinx.coroutines.flow.FlowCollector

internal class ExceptionRethrower(@JvmField val cause: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw cause
    }
}
