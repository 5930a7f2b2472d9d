/*
 * Extension shorthands, each forwarding to the UnsignedConversionsBase function of the same name,
 * with results typed as plain Int or Long.
 */
package com.synevik.library

public fun Int.uintHashCode(): Int = UnsignedConversionsBase.uintHashCode(this)

public fun Long.ulongHashCode(): Int = UnsignedConversionsBase.ulongHashCode(this)

@SinceKotlin("1.2")
public fun Double.toUInt(): Int = UnsignedConversionsBase.toUInt(this)

@SinceKotlin("1.2")
public fun Float.toUInt(): Int = UnsignedConversionsBase.toUInt(this)

@SinceKotlin("1.2")
public fun Double.toULong(): Long = UnsignedConversionsBase.toULong(this)
