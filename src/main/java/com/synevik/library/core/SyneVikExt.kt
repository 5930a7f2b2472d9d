/*
 * Adds top-level helpers beside SyneVik: log tag constants, a check that a push message carries
 * the SDK's data keys, and a showChatScreen overload that forwards without a callback.
 */
@file:JvmName("SyneVikExt")

package com.synevik.library.core

import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.options.HCOptions
import kotlin.jvm.JvmOverloads

const val HELP_CRUNCH_LOG: String = "HCLog"
const val HELP_CRUNCH_D: String = "HCDLog"

fun RemoteMessage.isSyneVikMessage(): Boolean {
    return this.data["type"] != null
            && this.data["app"] != null
            && this.data["type"] != null
            && this.data["sender"] != null
            && this.data["organization"] != null
}

@JvmOverloads
fun showChatScreen(options: HCOptions? = null) {
    SyneVik.showChatScreen(options, null)
}
