package com.synevik.library

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that drops all input data.
 */
object NoOpCollector : FlowCollector<Any?> {
    /**
     * Discards every value, so the flow can be collected only for its side effects.
     */
    override suspend fun emit(value: Any?) {}
}
