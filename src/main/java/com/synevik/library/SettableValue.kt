/*
 * A readable value whose content can also be replaced with a value of type V.
 */
package com.synevik.library

public interface SettableValue<V> : ReadableValue<V>, WritableValue {
    public fun set(value: V)
}
