/*
 * Wraps a Short without boxing and treats its 16 bits as unsigned, so ordering and printing cover
 * 0 to 65535, e.g. -1 reads as 65535.
 */
package com.synevik.library

@SinceKotlin("1.5")
@JvmInline
public value class UnsignedShort @PublishedApi internal constructor(private val data: Short) : Comparable<UnsignedShort> {

    public companion object {
    }

    // Compared and printed as an unsigned 16-bit value
    override fun compareTo(other: UnsignedShort): Int =
        (data.toInt() and 0xFFFF).compareTo(other.data.toInt() and 0xFFFF)

    override fun toString(): String = (data.toInt() and 0xFFFF).toString()
}
