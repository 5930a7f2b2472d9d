package com.synevik.library

/**
 * The mode a scheduled task runs in, and a way to call it off.
 */
internal interface TaskMode {
    val taskMode: Int

    fun cancel()
}
