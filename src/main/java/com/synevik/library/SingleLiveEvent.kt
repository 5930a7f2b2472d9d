/*
 * Wraps each observer registered through observe in a SingleEventObserver that holds a pending
 * flag, and tracks these wrappers per lifecycle owner. setValue raises the flag on every tracked
 * wrapper before LiveData dispatches. A wrapper forwards a value only while its flag is up, and
 * clears the flag as it does so. A new wrapper's flag starts down, so a value set before
 * registration is not delivered to it. removeObserver and removeObservers keep the per-owner sets
 * in step with LiveData's own registrations.
 */
package com.synevik.library

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers every value set after subscription only once to each registered observer.
 */
internal class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Wrappers per lifecycle owner. setValue uses them to mark each wrapper pending, and
     * removeObserver uses them to find the wrapper behind a plain observer.
     */
    private val observersByOwner = ConcurrentHashMap<LifecycleOwner, MutableSet<SingleEventObserver<in T>>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each call makes a new wrapper, so one observer registered twice is added twice and
        // receives each value twice.
        val wrapper = SingleEventObserver(observer)
        val observers = observersByOwner[owner]?.apply {
            add(wrapper)
        }
        if (observers == null) {
            observersByOwner[owner] = Collections.newSetFromMap(ConcurrentHashMap<SingleEventObserver<in T>, Boolean>()).apply {
                add(wrapper)
            }
        }
        super.observe(owner, wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // An observer may be registered directly or through wrappers under any owner. Both its
        // wrappers and the observer itself are therefore removed from LiveData, and owners left
        // without wrappers are dropped.
        observersByOwner.entries.forEach {
            val wrappers = it.value.filter { wrapper -> wrapper.wraps(observer) }
            if (it.value.removeAll(wrappers)) {
                wrappers.forEach { wrapper -> super.removeObserver(wrapper) }
                if (it.value.isEmpty()) {
                    observersByOwner.remove(it.key)
                }
            }
        }
        super.removeObserver(observer)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        observersByOwner.remove(owner)
        super.removeObservers(owner)
    }

    @MainThread
    override fun setValue(value: T?) {
        // The flags are set before super.setValue because LiveData dispatches to active observers
        // inside that call. An inactive observer keeps its flag raised and receives the latest
        // value once it becomes active.
        observersByOwner.entries.forEach {
            it.value.forEach { wrapper ->
                wrapper.markPending()
            }
        }
        super.setValue(value)
    }

    private class SingleEventObserver<T>(private val delegate: Observer<in T>) : Observer<T> {

        private val pending = AtomicBoolean(false)

        override fun onChanged(value: T) {
            // compareAndSet lets through only the first delivery after markPending. A redelivery
            // with no new setValue, such as on a lifecycle restart, finds the flag cleared and is
            // dropped.
            if (pending.compareAndSet(true, false)) {
                delegate.onChanged(value)
            }
        }

        fun markPending() {
            pending.set(true)
        }

        fun wraps(observer: Observer<*>): Boolean = delegate == observer || this == observer
    }
}
