package com.synevik.library

/**
 * Base class for mutable collections built on [java.util.AbstractCollection]; subclasses supply the [size].
 */
@SinceKotlin("1.1")
public abstract class SizedAbstractCollection<E> protected constructor () : java.util.AbstractCollection<E>(), MutableCollection<E> {
    /**
     * Stays abstract, so every subclass must supply the element count.
     */
    abstract override val size: Int
}
