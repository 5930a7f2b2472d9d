// classSimpleName and hexAddress are internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

import kotlin.jvm.JvmField

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

/**
 * Wraps a Runnable as a scheduler task that carries its submission time and task context.
 */
class BlockTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: SchedulerTaskContext
) : SchedulerTask(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            // afterTask() sits in the finally block, so the context is notified even when block
            // throws.
            taskContext.afterTask()
        }
    }

    /**
     * The output has the form Task[class simple name@hex address, submission time, context].
     */
    override fun toString(): String = buildString {
        append("Task[")
        append(block.classSimpleName)
        append('@')
        append(block.hexAddress)
        append(", ")
        append(submissionTime)
        append(", ")
        append(taskContext)
        append(']')
    }
}
