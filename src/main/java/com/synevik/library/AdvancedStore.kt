package com.synevik.library

/**
 * Chat behaviour flags kept on the device.
 */
internal interface AdvancedStore {
    fun shouldReadChatOnOpen(): Boolean
}
