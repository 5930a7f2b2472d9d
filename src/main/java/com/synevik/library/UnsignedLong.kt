/*
 * Wraps a Long as an unsigned 64-bit value that is stored as a plain Long where the JVM allows.
 * Ordering and text conversion delegate to compareUnsignedLong and toUnsignedString, applied to
 * the raw bits.
 */
package com.synevik.library

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.SinceKotlin
import kotlin.WasExperimental
import kotlin.internal.IntrinsicConstEvaluation
import kotlin.jvm.JvmInline

/**
 * An unsigned 64-bit integer.
 */
@JvmInline
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
value class UnsignedLong @PublishedApi @IntrinsicConstEvaluation internal constructor(
    @PublishedApi
    internal val data: Long
) : Comparable<UnsignedLong> {
    /**
     * An empty companion object lets extension members be declared on UnsignedLong.Companion.
     */
    companion object

    override operator fun compareTo(other: UnsignedLong): Int = compareUnsignedLong(data, other.data)

    override fun toString(): String = toUnsignedString(data)
}
