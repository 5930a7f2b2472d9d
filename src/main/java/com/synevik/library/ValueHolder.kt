package com.synevik.library

/**
 * Combines a property reference with a zero-argument function over the same value type V.
 */
interface ValueHolder<V> : PropertyRef<V>, ZeroArgFunction<V> {

    val builder: Builder<V>

    fun get(): V

    interface Builder<V> : PropertyAccessor, ZeroArgFunction<V>
}
