package com.synevik.library

import kotlinx.coroutines.internal.LockFreeLinkedListNode

/**
 * A waiting receiver to which a sent element can be handed over.
 */
internal interface ReceiveChannelOps<E> {
    fun completeResumeReceive(value: E)
    /**
     * A non-null token means the receiver was claimed; the handover then finishes with
     * completeResumeReceive.
     */
    fun tryResumeReceive(value: E, otherOp: LockFreeLinkedListNode.PrepareOp?): TokenSymbol?
    val offerResult: Any
}
