/*
 * Defines the callbacks a WebSocket consumer implements for open, text and binary messages,
 * closing, closed and failure; only onClosing has a default, which does nothing.
 */
package com.synevik.library

import okhttp3.Response

import okio.ByteString

abstract class HcWebSocketListener {

    abstract fun onOpen(webSocket: WebSocket, response: Response)

    abstract fun onMessage(webSocket: WebSocket, text: String)

    abstract fun onMessage(webSocket: WebSocket, bytes: ByteString)

    open fun onClosing(webSocket: WebSocket, code: Int, reason: String) {}

    abstract fun onClosed(webSocket: WebSocket, code: Int, reason: String)

    abstract fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?)

}
