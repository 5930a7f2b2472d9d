package com.synevik.library

/**
 * Base class for a set of map entries.
 */
public abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    //region AbstractCollection

    final override fun contains(element: E): Boolean = containsEntry(element)

    /**
     * Containment depends entirely on matchesEntry.
     */
    public fun containsEntry(element: E): Boolean = matchesEntry(element)

    //endregion

    //region MutableCollection

    final override fun remove(element: E): Boolean = removeEntry(element)

    /**
     * It accepts any Map.Entry, unlike remove, which takes only E.
     */
    public abstract fun removeEntry(element: Map.Entry<*, *>): Boolean
    //endregion
    public abstract fun matchesEntry(element: Map.Entry<K, V>): Boolean
}
