package com.synevik.library.repository.socket

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.synevik.library.ChatChangedData
import com.synevik.library.ChatCountChanged
import com.synevik.library.ChatData
import com.synevik.library.ChatMessage
import com.synevik.library.ChatSettingsSource
import com.synevik.library.ChatSettingsUpdate
import com.synevik.library.ChatWidgetState
import com.synevik.library.Logger
import com.synevik.library.MessageDeletedEvent
import com.synevik.library.MessageSocketEdit
import com.synevik.library.SUnreadMessagesCount
import com.synevik.library.ServerConfig
import com.synevik.library.TypingData
import com.synevik.library.UnreadCountUpdate
import com.synevik.library.UserChanged
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The chat server's socket: one connection for the customer (token) and the application, its
 * frames are JSON {"event": name, "data": {...}} and each event goes to every listener.
 */
internal class SocketRepository(private val gson: Gson) {

    /** Socket events; every member has an empty default, so a listener overrides what it needs. */
    interface Listener {
        fun onMessageReceived(message: ChatMessage) {}
        fun onMessageUpdated(message: ChatMessage?) {}
        fun onMessagesReceived(data: List<ChatMessage>) {}
        fun onMessagesDeletedList(chatId: Int, messagesIds: List<Int>) {}
        fun onMessageChanged(changed: MessageSocketEdit) {}
        fun onMessageDeleted(deleted: MessageDeletedEvent) {}
        fun onChatCreated(chatData: ChatData) {}
        fun onChatDeleted(deleted: ChatData) {}
        fun onChatChanged(changed: ChatChangedData) {}
        fun onTyping(typingItem: TypingData) {}
        fun onUserChanged(userChangedData: UserChanged) {}
        fun onUnreadCountChanged(data: UnreadCountUpdate) {}
        fun onNewChatReceived(data: SUnreadMessagesCount) {}
        fun onChatCountChanged(data: ChatCountChanged) {}
        fun onSettingsChanged(settings: ChatSettingsSource) {}
        fun onChatSettings(settings: ChatSettingsUpdate) {}
        fun onApplicationSettings(settings: ChatWidgetState) {}
        fun onChatError(chatId: Int, messageCode: String) {}
        fun onListenerRemoved() {}
    }

    private val client = OkHttpClient()
    private val listeners = CopyOnWriteArrayList<Listener>()
    private var socket: WebSocket? = null
    private var connected = false
    private var token: String? = null
    private var customerId: Int = -1
    private var organization: String? = null
    private var applicationId: Int = -1
    private var chatId: Int = -1

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        if (listeners.remove(listener)) listener.onListenerRemoved()
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun setCustomerId(customerId: Int) {
        this.customerId = customerId
    }

    /** The chat the screen showed last. */
    fun setChatId(chatId: Int) {
        this.chatId = chatId
    }

    fun isConnected() = connected

    fun isRunning() = socket != null

    fun isSocketConnected() = isConnected()

    fun isSocketConnecting() = socket != null && !connected

    /** Connects for the application; an open or opening socket for the same one is kept. */
    fun connectToApplication(domain: String?, appId: Int) {
        if (socket != null && domain == organization && appId == applicationId) return
        organization = domain
        applicationId = appId
        connect()
    }

    /** Opens a new socket with the current token and application, closing the previous one. */
    @Synchronized
    fun connect() {
        socket?.close(1000, null)
        connected = false
        val host = ServerConfig.dpsUrl.replace("_dps_", organization?.lowercase() ?: "_dps_")
        val url = StringBuilder(host.replace("https://", "wss://")).append("/socket?application=").append(applicationId)
        token?.let { url.append("&token=").append(it) }
        socket = client.newWebSocket(Request.Builder().url(url.toString()).build(), SocketListener())
    }

    @Synchronized
    fun disconnect() {
        socket?.close(1000, null)
        socket = null
        connected = false
    }

    fun sendEvent(event: String, id: Int) {
        val data = JsonObject().apply { addProperty("chat", id) }
        socket?.send(JsonObject().apply { addProperty("event", event); add("data", data) }.toString())
    }

    fun markDialogRead(chatId: Int) = sendEvent("read", chatId)

    fun markDialogStatus(chatId: Int, countryCode: String?, countryName: String?, avatar: String?, text: String?) {
        val data = JsonObject().apply {
            addProperty("chat", chatId)
            addProperty("countryCode", countryCode)
            addProperty("countryName", countryName)
            addProperty("avatar", avatar)
            addProperty("text", text)
        }
        socket?.send(JsonObject().apply { addProperty("event", "status"); add("data", data) }.toString())
    }

    private inline fun <reified T> JsonElement.read(): T = gson.fromJson(this, object : TypeToken<T>() {}.type)

    private fun dispatch(event: String, data: JsonElement) {
        when (event) {
            "message" -> data.read<ChatMessage>().let { m -> listeners.forEach { it.onMessageReceived(m) } }
            "messageUpdated" -> data.read<ChatMessage?>().let { m -> listeners.forEach { it.onMessageUpdated(m) } }
            "messages" -> data.read<List<ChatMessage>>().let { m -> listeners.forEach { it.onMessagesReceived(m) } }
            "messagesDeleted" -> data.asJsonObject.let { d ->
                val ids = d.getAsJsonArray("ids").map { it.asInt }
                listeners.forEach { it.onMessagesDeletedList(d.get("chat").asInt, ids) }
            }
            "messageChanged" -> data.read<MessageSocketEdit>().let { m -> listeners.forEach { it.onMessageChanged(m) } }
            "messageDeleted" -> data.read<MessageDeletedEvent>().let { m -> listeners.forEach { it.onMessageDeleted(m) } }
            "chatCreated" -> data.read<ChatData>().let { c -> listeners.forEach { it.onChatCreated(c) } }
            "chatDeleted" -> data.read<ChatData>().let { c -> listeners.forEach { it.onChatDeleted(c) } }
            "chatChanged" -> data.read<ChatChangedData>().let { c -> listeners.forEach { it.onChatChanged(c) } }
            "typing" -> data.read<TypingData>().let { t -> listeners.forEach { it.onTyping(t) } }
            "userChanged" -> data.read<UserChanged>().let { u -> listeners.forEach { it.onUserChanged(u) } }
            "unreadCount" -> data.read<UnreadCountUpdate>().let { u -> listeners.forEach { it.onUnreadCountChanged(u) } }
            "unreadMessagesCount" -> data.read<SUnreadMessagesCount>().let { u -> listeners.forEach { it.onNewChatReceived(u) } }
            "chatsCount" -> data.read<ChatCountChanged>().let { c -> listeners.forEach { it.onChatCountChanged(c) } }
            "chatSettingsChanged" -> data.read<ChatSettingsSource>().let { s -> listeners.forEach { it.onSettingsChanged(s) } }
            "chatSettings" -> data.read<ChatSettingsUpdate>().let { s -> listeners.forEach { it.onChatSettings(s) } }
            "application" -> data.read<ChatWidgetState>().let { s -> listeners.forEach { it.onApplicationSettings(s) } }
            "error" -> {
                val d = data as? JsonObject
                val chat = d?.get("chat")?.asInt ?: -1
                val code = d?.get("code")?.asString ?: data.toString()
                listeners.forEach { it.onChatError(chat, code) }
            }
        }
    }

    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket === socket) connected = true
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                val frame = JsonParser.parseString(text).asJsonObject
                dispatch(frame.get("event")?.asString ?: "", frame.get("data") ?: JsonObject())
            } catch (e: RuntimeException) {
                Logger.log("SocketRepository", e)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            closed(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.log("SocketRepository", t)
            closed(webSocket)
        }

        private fun closed(webSocket: WebSocket) {
            synchronized(this@SocketRepository) {
                if (webSocket === socket) {
                    socket = null
                    connected = false
                }
            }
        }
    }
}
