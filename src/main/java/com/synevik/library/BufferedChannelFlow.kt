/*
 * Wraps an upstream flow in a channel-based operator that passes every value through unchanged, so
 * buffer, context and overflow settings can be applied and fused onto it.
 */
package com.synevik.library

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class BufferedChannelFlow<T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.OPTIONAL_CHANNEL,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, T>(flow, context, capacity, onBufferOverflow) {

    /**
     * Fusion builds a fresh wrapper around the same upstream flow with the merged settings.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> =
        BufferedChannelFlow(
            flow,
            context,
            capacity,
            onBufferOverflow
        )

    /**
     * Returns the bare upstream, letting the channel stage be dropped entirely.
     */
    override fun dropChannelOperators() = flow

    override suspend fun flowCollect(collector: FlowCollector<T>) =
        flow.collect(collector)

}
