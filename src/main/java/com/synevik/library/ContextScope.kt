package com.synevik.library

class ContextScope(context: TaskContext) : TaskScope {
    override val coroutineContext: TaskContext = context

    /**
     * toString reports the scope as a CoroutineScope and includes the wrapped context.
     */
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
