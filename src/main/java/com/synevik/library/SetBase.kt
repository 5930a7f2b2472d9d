package com.synevik.library

/**
 * Provides a skeletal implementation of the [Set] interface to minimize the effort required
 * to implement this interface.
 *
 * The implementation class needs to implement [size] and [Collection.iterator].
 *
 * @param E the type of elements contained in the set. The set is covariant on its element type.
 */
@SinceKotlin("1.1")
public abstract class SetBase<out E> protected constructor() : AbstractCollection<E>(), Set<E> {

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Set<*>) return false
        return contentEquals(this, other)
    }
    public override fun hashCode(): Int = contentHashCode(this)

    companion object {
        public fun contentEquals(c: Set<*>, other: Set<*>): Boolean {
            // Sets hold no duplicates, so equal sizes plus one-way containsAll means the contents
            // are equal.
            if (c.size != other.size) return false
            return c.containsAll(other)
        }

        // Summing element hashes ignores iteration order, as Set equality requires. A null element
        // adds 0.
        public fun contentHashCode(c: Collection<*>): Int {
            var hashCode = 0
            for (element in c) {
                hashCode += element.hashCode()
            }
            return hashCode
        }
    }
}
