package com.synevik.library

/**
 * Lets callers get a Protocol without holding one, by calling protocol().
 */
interface ProtocolProvider {
    fun protocol(): Protocol
}
