/*
 * Declares an iterable of UnsignedNumber whose default iterator is empty; subclasses can override
 * iterator to supply values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

/**
 * An iterable of unsigned values.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
open class UnsignedIterable : Iterable<UnsignedNumber>, MarkerBase {
    override fun iterator(): Iterator<UnsignedNumber> = emptyList<UnsignedNumber>().iterator()
}
