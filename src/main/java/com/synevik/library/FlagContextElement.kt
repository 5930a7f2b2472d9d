/*
 * Carries a mutable on/off flag inside a coroutine context, where it is found by its companion
 * Key.
 */
package com.synevik.library

import kotlin.PublishedApi
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

@PublishedApi
internal class FlagContextElement : BaseCoroutineElement(FlagContextElement) {
    @JvmField
    var enabled: Boolean = false

    companion object Key: CoroutineContext.Key<FlagContextElement>
}
