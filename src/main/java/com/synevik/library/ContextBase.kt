/*
 * Base for a typed key-value context in which subclasses look values up by Key. EmptyContext
 * returns null for every key.
 */
package com.synevik.library

abstract class ContextBase {
    val map: MutableMap<Key<*>, Any?> = mutableMapOf()
    abstract operator fun <T> get(key: Key<T>): T?

    object EmptyContext : ContextBase() {
        override fun <T> get(key: Key<T>): T? {
            return null
        }
    }

    interface Key<T>
}
