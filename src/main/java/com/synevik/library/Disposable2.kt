/*
 * A single-method interface callers use to release a resource or subscription.
 */
package com.synevik.library

fun interface Disposable2 {
    fun dispose()
}
