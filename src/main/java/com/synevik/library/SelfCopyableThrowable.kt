/*
 * Lets a throwable type produce a copy of itself as its own type T, or null.
 */
package com.synevik.library

import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
internal interface SelfCopyableThrowable<T> where T : Throwable, T : SelfCopyableThrowable<T> {
    fun createCopy(): T?
}
