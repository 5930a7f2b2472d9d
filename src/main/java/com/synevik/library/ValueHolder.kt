/*
 * A KProperty that is also a zero-argument function, with a getter-style builder and a direct get.
 */
package com.synevik.library

import kotlin.reflect.KProperty

interface ValueHolder<V> : KProperty<V>, ZeroArgFunction<V> {

    val builder: Builder<V>

    fun get(): V

    interface Builder<V> : KProperty.Getter<V>, ZeroArgFunction<V>
}
