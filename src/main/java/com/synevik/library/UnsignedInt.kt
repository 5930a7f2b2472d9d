/*
 * An inline wrapper that treats a stored Int as unsigned: compareTo delegates to
 * compareUnsignedInt, and toString prints it as a UInt, so a stored -1 prints 4294967295.
 */
package com.synevik.library

@SinceKotlin("1.5")
@JvmInline
value class UnsignedInt @PublishedApi internal constructor(@PublishedApi internal val data: Int) : Comparable<UnsignedInt> {

    override fun compareTo(other: UnsignedInt): Int = compareUnsignedInt(data, other.data)

    override fun toString(): String = data.toUInt().toString()

    companion object
}
