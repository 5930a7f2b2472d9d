/*
 * Lets an object record which ThreadSafeHeap holds it and its position there.
 */
package com.synevik.library

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ThreadSafeHeap

/**
 * Heap node interface.
 */
@InternalCoroutinesApi
interface HeapNode {
    var heap: ThreadSafeHeap<*>?
    var index: Int
}
