/*
 * Picks a coroutine Channel implementation from the capacity and the overflow policy. 0 gives
 * rendezvous, -1 conflated, -2 buffered at the default size and Int.MAX_VALUE unlimited. Any other
 * value gives a fixed array buffer.
 */
package com.synevik.library

import kotlinx.coroutines.channels.ArrayChannel
import kotlinx.coroutines.channels.ConflatedChannel
import kotlinx.coroutines.channels.LinkedListChannel

public fun <E> createChannel(
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null
): Channel<E> = when (capacity) {
    // rendezvous
    0 ->
        if (onBufferOverflow == BufferOverflow.SUSPEND) RendezvousChannel(onUndeliveredElement)
        else ArrayChannel(1, onBufferOverflow, onUndeliveredElement)
    // conflated
    -1 -> {
        // A conflated channel already drops older values, so any other overflow policy is rejected
        // with IllegalArgumentException.
        require(onBufferOverflow == BufferOverflow.SUSPEND) {
            "CONFLATED capacity cannot be used with non-default onBufferOverflow"
        }
        ConflatedChannel(onUndeliveredElement)
    }
    // unlimited
    Int.MAX_VALUE -> LinkedListChannel(onUndeliveredElement) // ignores onBufferOverflow
    // buffered
    -2 -> ArrayChannel( // uses default capacity with SUSPEND
        if (onBufferOverflow == BufferOverflow.SUSPEND) Channel.CHANNEL_DEFAULT_CAPACITY else 1,
        onBufferOverflow, onUndeliveredElement
    )
    else -> {
        // Capacity 1 with DROP_OLDEST keeps only the newest element, which is the same as a
        // conflated channel.
        if (capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST)
            ConflatedChannel(onUndeliveredElement)
        else 
            ArrayChannel(capacity, onBufferOverflow, onUndeliveredElement)
    }
}
