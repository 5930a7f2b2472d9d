package com.synevik.library

import android.util.Log

/**
 * The SDK's log, written to logcat under the caller's tag.
 */
internal object Logger {

    fun log(tag: String, message: Any?) {
        if (message is Throwable) Log.w(tag, message) else Log.i(tag, message.toString())
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}

internal fun log(tag: String, message: String) = Logger.log(tag, message)
