package com.synevik.library.ui.screens.main

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synevik.library.BaseChatViewModel
import com.synevik.library.ChatData
import com.synevik.library.ChatMessageSender
import com.synevik.library.ChatSessionManager
import com.synevik.library.ChatSettingsUpdate
import com.synevik.library.ChatWidgetState
import com.synevik.library.Logger
import com.synevik.library.UnreadCountUpdate
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.repository.socket.SocketRepository
import kotlinx.coroutines.launch

/**
 * Chat list screen model; it is also the socket and message-sender listener, and is registered as
 * one only after a successful sync in subscribeToUpdates.
 */
internal class ChatsListViewModel(
    context: Context,
    repository: ChatSessionManager,
    private val messagesSender: ChatMessageSender
) : BaseChatViewModel(context, repository),
    SocketRepository.Listener,
    ChatMessageSender.Listener {

    private val unreadCount = MutableLiveData<Int>()

    init {
        subscribeToUpdates()
    }

    override fun onCleared() {
        super.onCleared()

        // Undoes the two registrations made in subscribeToUpdates, so the cleared model gets no
        // more callbacks.
        messagesSender.removeListener(this)
        repository.socketRepository.removeListener(this)
    }

    override fun onApplicationSettings(settings: ChatWidgetState) {
        super.onApplicationSettings(settings)
    }

    override fun onChatData(chatData: ChatData) {
        repository.setChatEnabled(true)
    }

    override fun onChatSettings(settings: ChatSettingsUpdate) {
        repository.setPushEnabled(settings.pushEnabled)
    }

    override fun onUnreadCountChanged(data: UnreadCountUpdate) {
        super.onUnreadCountChanged(data)
        // postValue works from any thread; if several posts arrive before the main thread runs,
        // observers see only the last.
        unreadCount.postValue(data.unreadCount)
    }

    fun getUnreadCountLiveData(): MutableLiveData<Int> {
        return unreadCount
    }

    fun refreshChats() {
        repository.refreshSocket()
    }

    fun loadUnreadChatsCount() {
        SyneVik.getUnreadChatsCount(object : Callback<Int>() {
            override fun onSuccess(result: Int) {
                unreadCount.postValue(result)
            }

            override fun onError(message: String) {
                // On failure the badge shows 0 rather than keeping a previous count.
                unreadCount.postValue(0)
            }
        })
    }

    fun buildListState(
        chatId: Int? = null,
        customerToken: String? = null,
        isBroadcast: Boolean? = null
    ): ChatListState {
        // Customer fields are filled only while a token is stored; explicit arguments take
        // precedence over the repository values. The chat id is only the one the screen was opened
        // with (the customer's id is no chat id).
        return if (repository.secureRepository.state?.token != null) {
            ChatListState(isSupportEnabled, customerToken ?: repository.visitorToken ?: "HCChatsListFragment", chatId,
                isBroadcast ?: repository.isCustomerVerified)
        } else {
            ChatListState(isSupportEnabled)
        }
    }

    private fun subscribeToUpdates() {
        launch {
            try {
                // Sync runs before the socket connects and listeners are added; if any step
                // throws, the rest is skipped and the error is only logged.
                repository.loadAppSettings(true)

                repository.connectSocket()
                messagesSender.addListener(this@ChatsListViewModel)
                repository.socketRepository.addListener(this@ChatsListViewModel)
            } catch (e: Exception) {
                Logger.log("HCLog", e)
            }
        }
    }

    class ChatListState(val chatsEnabled: Boolean,
                        customerToken: String? = null,
                        val chatId: Int? = null,
                        val kbEnabled: Boolean = false) {
        /**
         * Negative ids count as absent: -1 gives false, 0 gives true.
         */
        fun hasChatId(): Boolean = chatId != null && chatId >= 0
    }

    enum class ChatsDisplayMode {
        CHAT_ONLY,
        CHAT_FIRST,
        KB_ONLY,
        KB_FIRST;

        companion object ModeFactory {
            /**
             * Visibility 2 gives KB_ONLY and 1 gives CHAT_ONLY; any other value defers to
             * initialScreen. For example, (0, 2) gives KB_FIRST and (3, 1) gives CHAT_FIRST.
             */
            fun resolveMode(supportVisibility: Int, initialScreen: Int): ChatsDisplayMode {
                return when(supportVisibility) {
                    2 -> KB_ONLY
                    1 -> CHAT_ONLY
                    else -> if (initialScreen == 2) {
                        KB_FIRST
                    } else {
                        CHAT_FIRST
                    }
                }
            }
        }
    }
}
