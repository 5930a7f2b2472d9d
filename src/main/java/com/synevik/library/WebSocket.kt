package com.synevik.library

import okhttp3.Request
import okio.ByteString

/**
 * Send and close return a Boolean result for the caller to check. The nested factory is a fun
 * interface, so a lambda taking request and listener can implement it.
 */
interface WebSocket {
    /**
     * Send a message to the WebSocket.
     *
     * @param text message to send
     */
    fun send(text: String): Boolean

    /**
     * Send a message to the WebSocket.
     *
     * @param bytes message to send
     */
    fun send(bytes: ByteString): Boolean

    /**
     * Close the WebSocket.
     *
     * @param code close code
     * @param reason close reason
     */
    fun close(code: Int, reason: String?): Boolean

    /**
     * Factory for WebSocket objects.
     */
    fun interface WebSocketFactory {
        /**
         * Create a WebSocket object.
         *
         * @param request request to send
         * @param hcWebSocketListener listener for WebSocket events
         */
        fun newWebSocket(request: Request, hcWebSocketListener: HcWebSocketListener): WebSocket
    }
}
