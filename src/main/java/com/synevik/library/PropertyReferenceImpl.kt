/*
 * Property reference that compares and hashes by owner, name and signature, and defers to
 * compute() when it meets another KProperty or is printed.
 */
package com.synevik.library

import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KProperty

/**
 * Base class for property references, compared and hashed by owner, name and signature.
 */
internal abstract class PropertyReferenceImpl : CallableReference, KProperty<Any?> {

    constructor() : super()

    /**
     * Only the lowest bit of flags reaches the superclass, as its boolean argument: flags 3 passes
     * true and flags 2 passes false.
     */
    @SinceKotlin("1.4")
    constructor(
        receiver: Any?,
        owner: Class<*>?,
        name: String,
        signature: String,
        flags: Int
    ) : super(
        receiver,
        owner,
        name,
        signature,
        (flags and 1) == 1
    )

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return if (other is PropertyReferenceImpl) {
            owner.equals(other.owner) &&
                    name.equals(other.name) &&
                    signature.equals(other.signature) &&
                    boundReceiver == other.boundReceiver
        } else if (other is KProperty<*>) {
            // For any other KProperty implementation, equality is decided by the reflected
            // property that compute() returns.
            other == compute()
        } else {
            false
        }
    }

    override fun toString(): String {
        val callable = compute()
        // If compute() returned this reference itself, calling its toString would recurse. The
        // code therefore builds a fixed description from the name instead.
        return if (callable !== this) {
            callable.toString()
        } else {
            "property " + name + " (Kotlin reflection is not available)"
        }
    }

    /**
     * Uses the fields that equals compares, each combined with factor 31. The bound receiver is
     * left out, so bound and unbound references to the same property get the same hash.
     */
    override fun hashCode(): Int {
        return (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode()
    }

    @Suppress("UNCHECKED_CAST")
    @SinceKotlin("1.1")
    override fun getReflected(): KProperty<Any?> = super.getReflected() as KProperty<Any?>
}
