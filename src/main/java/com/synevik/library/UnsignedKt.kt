package com.synevik.library

import kotlin.PublishedApi

/**
 * Version of [Int.compareTo] that treats [Int] as unsigned value.
 */
@PublishedApi
internal fun compareUnsignedInt(v1: Int, v2: Int): Int = (v1 xor Int.MIN_VALUE).compareTo(v2 xor Int.MIN_VALUE)

/**
 * Version of [Long.compareTo] that treats [Long] as unsigned value.
 */
@PublishedApi
internal fun compareUnsignedLong(v1: Long, v2: Long): Int = (v1 xor Long.MIN_VALUE).compareTo(v2 xor Long.MIN_VALUE)

/**
 * Returns a string representation of the given [Long] value as an unsigned integer in decimal radix.
 */
public fun toUnsignedString(v: Long): String = toUnsignedStringWithRadix(v, 10)

/**
 * Returns a string representation of the given [Long] value as an unsigned integer in the specified radix.
 */
public fun toUnsignedStringWithRadix(v: Long, base: Int): String {
    // Non-negative values print the same whether read as signed or unsigned.
    if (v >= 0) return v.toString(base)

    // The unsigned shift makes the value non-negative, so signed division can be used
    val quotient = (v ushr 1) / base.toLong() shl 1
    // The halved quotient leaves a remainder of 0 until 2*base. For -1 in base 10: quotient
    // 1844674407370955160, remainder 15, giving "18446744073709551615".
    val rem = v - quotient * base.toLong()
    // A remainder of base or more moves one unit into the quotient.
    return if (rem >= base) {
        quotient.plus(1).toString(base) + (rem - base).toString(base)
    } else {
        quotient.toString(base) + rem.toString(base)
    }
}
