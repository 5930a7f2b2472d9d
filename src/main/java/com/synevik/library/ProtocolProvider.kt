package com.synevik.library

import okhttp3.Protocol

/**
 * Lets callers get a Protocol without holding one, by calling protocol().
 */
interface ProtocolProvider {
    fun protocol(): Protocol
}
