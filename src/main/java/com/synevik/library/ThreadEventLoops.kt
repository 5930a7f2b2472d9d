/*
 * Builds an EventLoop by passing the current thread to xq.
 */
package com.synevik.library

import kotlinx.coroutines.EventLoop

internal object ThreadEventLoops {
    fun createEventLoop(): EventLoop {
        return xq(Thread.currentThread())
    }
}
