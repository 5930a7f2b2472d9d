package com.synevik.library

import java.io.PrintWriter
import java.io.StringWriter

/**
 * What the Throwable helpers of ThrowableUtilsKt do.
 */
internal object ThrowableSupport {

    // The whole trace as printStackTrace writes it, causes and suppressed exceptions included.
    fun stackTraceToString(throwable: Throwable): String {
        val writer = StringWriter()
        PrintWriter(writer).use { throwable.printStackTrace(it) }
        return writer.toString()
    }

    fun addSuppressed(throwable: Throwable, suppressed: Throwable) {
        throwable.addSuppressed(suppressed)
    }
}
