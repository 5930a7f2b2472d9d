package com.synevik.library

import android.util.Log
import coil.util.Logger

/**
 * Logs the throwable at error level when the logger's level allows it.
 */
fun Logger.logError(tag: String, throwable: Throwable) {
    // Android priorities rise with severity, so any level at or below ERROR lets this through.
    if (level <= Log.ERROR) {
        log(tag, Log.ERROR, null, throwable)
    }
}
