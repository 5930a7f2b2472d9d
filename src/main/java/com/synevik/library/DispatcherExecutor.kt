/*
 * Adapts a coroutine dispatcher into an Executor that dispatches each runnable with EmptyContext.
 */
package com.synevik.library

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.Executor

internal class DispatcherExecutor : Executor {
    /**
     * Must be assigned before execute or toString runs, or lateinit throws.
     */
    lateinit var dispatcher: CoroutineDispatcher

    override fun execute(command: Runnable) {
        dispatcher.dispatch(EmptyContext, command)
    }

    override fun toString() = dispatcher.toString()
}
