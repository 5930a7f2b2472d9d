/*
 * Describes an operation tied to a coroutines AtomicOp, and the suppression lets it use that
 * library's internal members. Ordering compares op sequence numbers and is false when either op is
 * missing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.AtomicOp

internal abstract class OperationDescriptor {
    abstract val atomicOp: AtomicOp<*>?
    abstract fun perform(affected: Any?): Any?

    fun isEarlierThan(that: OperationDescriptor): Boolean {
        val thisOp = this.atomicOp ?: return false
        val thatOp = that.atomicOp ?: return false
        return thisOp.opSequence < thatOp.opSequence
    }

    override fun toString(): String = "$classSimpleName@$hexAddress"
}
