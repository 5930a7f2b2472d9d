package com.synevik.library

import kotlinx.coroutines.internal.CLOSED
import kotlinx.coroutines.internal.Segment

/**
 * Holds either a [Segment] or the special [CLOSED] token.
 */
@JvmInline
internal value class SegmentOrClosed<S : Segment<S>>(private val value: Any?) {
    /**
     * Compared by identity with the CLOSED token.
     */
    val isClosed get() = (value === CLOSED)

    val segment: S get() {
        // Check isClosed first: on CLOSED this throws IllegalStateException.
        check(value !== CLOSED) { "Does not contain segment" }
        @Suppress("UNCHECKED_CAST")
        return value as S
    }
}
