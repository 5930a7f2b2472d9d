/*
 * A value holder with compare-and-set that is also a flow and event source.
 */
package com.synevik.library

internal interface AtomicValue<T>: FlowProducer<T>, MutableEventFlow<T> {
    var value: T
    fun compareAndSet(expect: T, update: T): Boolean
}
