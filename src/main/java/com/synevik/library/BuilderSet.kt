/*
 * A mutable set that keeps its elements as the keys of a MapBuilder and forwards every query and
 * update to it. The bulk operations call backing.l() before running the inherited
 * AbstractEntryCollection logic. build() returns this same instance, typed as a read-only Set.
 * Java serialization writes a SerializedCollection in place of the set only when backing.C() is
 * true and fails otherwise.
 */
package com.synevik.library

import java.io.NotSerializableException
import java.io.Serializable
import kotlin.collections.builders.MapBuilder
import kotlin.collections.builders.SerializedCollection

internal class BuilderSet<E>(private val backing: MapBuilder<E, *>) : AbstractEntryCollection<E>(), Serializable {

	/**
	 * Only keys are stored, so the value type is Nothing.
	 */
	constructor() : this(MapBuilder<E, Nothing>())
	constructor(initialCapacity: Int) : this(MapBuilder<E, Nothing>(initialCapacity))

	@Throws(NotSerializableException::class)
	private fun writeReplace(): Any {
		// Java serialization calls writeReplace and writes the returned object instead of this
		// one.
		if (backing.C()) return SerializedCollection(this, 1)
		throw NotSerializableException("The set cannot be serialized while it is being built.")

	}

	override fun addAll(elements: Collection<E>): Boolean {
		backing.l()
		return super.addAll(elements)
	}

	override fun removeAll(elements: Collection<E>): Boolean {
		backing.l()
		return super.removeAll(elements)
	}

	override fun retainAll(elements: Collection<E>): Boolean {
		backing.l()
		return super.retainAll(elements)
	}

	override val size: Int get() = backing.size
	/**
	 * A negative result from backing.i counts as not added, so add returns false.
	 */
	override fun add(element: E): Boolean = backing.i(element) >= 0
	fun build(): Set<E> {
		backing.k()
		// No copy is made, so later changes through the builder show up in the returned set.
		return this
	}

	override fun clear() { backing.clear() }
	override fun contains(element: E): Boolean = backing.containsKey(element)
	override fun isEmpty(): Boolean = backing.isEmpty()
	override fun iterator(): MutableIterator<E> = backing.D()
	/**
	 * As with add, a negative result from backing.K means nothing was removed.
	 */
	override fun remove(element: E): Boolean = backing.K(element) >= 0
}
