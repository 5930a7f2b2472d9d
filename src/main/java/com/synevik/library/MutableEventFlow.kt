package com.synevik.library

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that can also be emitted into.
 */
public interface MutableEventFlow<T> : CollectableFlow<T>, FlowCollector<T> {


    /**
     * Number of subscribers.
     */
    public val subscriptionCount: FlowProducer<Int>

    /**
     * Tries to emit [value] without suspending and returns whether it was emitted.
     */
    public fun tryEmit(value: T): Boolean

    /**
     * Resets the replay cache.
     */
    @ExperimentalCoroutinesApi
    public fun resetReplayCache()
}
