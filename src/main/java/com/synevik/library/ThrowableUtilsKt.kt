/*
 * Throwable extensions that hand stack-trace formatting and suppressed-exception recording to
 * ThrowableSupport.
 */
package com.synevik.library

@SinceKotlin("1.4")
internal inline fun Throwable.stackTraceToString() =
   ThrowableSupport.stackTraceToString(this)

@SinceKotlin("1.1")
internal fun Throwable.addSuppressed(throwable: Throwable) {
   ThrowableSupport.addSuppressed(this, throwable)
}
