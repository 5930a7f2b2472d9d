/*
 * Live view of a map builder's values: size, lookup, iteration and removal all go to the backing
 * builder, and adding is refused.
 */
package com.synevik.library

import kotlin.collections.builders.MapBuilder

internal class MapValuesSet<V>(private val backing: MapBuilder<*, V?>) : SizedAbstractCollection<V?>() {
    public override val size: Int get() = backing.size
    /**
     * A value can't enter a map without a key, so adding throws.
     */
    public override fun add(element: V?): Boolean = throw UnsupportedOperationException()
    public override fun addAll(elements: Collection<V?>): Boolean = throw UnsupportedOperationException()
    public override fun clear() = backing.clear()
    public override fun contains(element: V?): Boolean = backing.containsValue(element)
    public override fun isEmpty(): Boolean = backing.isEmpty()
    public override fun iterator(): MutableIterator<V?> = backing.N()
    public override fun remove(element: V?): Boolean = backing.M(element)

    /**
     * backing.l() runs before the superclass removal, and retainAll follows the same pattern.
     */
    public override fun removeAll(elements: Collection<V?>): Boolean {
        backing.l()
        return super.removeAll(elements)
    }

    public override fun retainAll(elements: Collection<V?>): Boolean {
        backing.l()
        return super.retainAll(elements)
    }
}
