/*
 * A Runnable whose run only raises the calling thread to Thread.MAX_PRIORITY.
 */
package com.synevik.library

open class ThreadPriorityRunnable : Runnable {
    override fun run() {
        val currentThread = Thread.currentThread()
        currentThread.priority = (Thread.MAX_PRIORITY)
    }
}
