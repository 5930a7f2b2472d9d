/*
 * Delivers received chats to a ChatListener after a 500 ms delay, folding updates for one chat ID
 * that arrive meanwhile into a single pending task. onChatReceived launches a coroutine on
 * Dispatchers.Default that finds or creates a PendingChatTask, merges the chat in and posts the
 * task to a main-looper Handler. When it runs, the task reports an add or an update depending on
 * chatIdSet, then removes itself from pendingChats.
 */
package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChatDispatcher(
    private val listener: ChatListener
) : CoroutineScope {

    interface ChatListener {
        fun onChatAdded(chat: ChatInfo)
        fun onChatUpdated(chat: ChatInfo)
        fun onChatRemoved(chat: ChatInfo)

        suspend fun loadChat(chatId: Int): ChatInfo?
    }

    /**
     * Holds IDs already delivered through onChatAdded or passed to addChatIds; an ID missing here
     * at delivery time counts as new.
     */
    private val chatIdSet: MutableSet<Int> by lazy { LinkedHashSet<Int>() }

    private val handler = Handler(Looper.getMainLooper())
    private val pendingChats = ConcurrentHashMap<Int, PendingChatTask>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    fun addChatIds(chatsId: List<Int>) {
        chatIdSet.addAll(chatsId)
    }

    /**
     * Hands over a chat the server deleted (ChatListViewModel.onChatDeleted).
     */
    @Synchronized
    fun emitChat(chat: ChatInfo) {
        // Forwards the removal at once, without touching a pending task for this chat or its ID in
        // chatIdSet.
        listener.onChatRemoved(chat)
    }

    fun clearChatIds() {
        chatIdSet.clear()
    }

    @Synchronized
    fun onChatReceived(chat: ChatInfo) {
        // Both branches schedule the same way; the add-or-update choice is made again when the
        // delayed task runs.
        if (isNewChatId(chat.id)) {
            appendChat(chat)
        } else {
            replaceChat(chat)
        }
    }

    // Delays delivery of a chat by 500 ms, merging further updates into the pending task.
    private fun scheduleChat(chat: ChatInfo? = null, messageChat: ChatInfo? = null) {
        // Uses chat's ID, else messageChat's; with neither, nothing is scheduled.
        val chatId = chat?.id ?: messageChat?.id ?: return
        launch {
            var task = pendingChats[chatId]
            if (task == null) {
                // The listener's loaded copy takes precedence, and the received chat is used only
                // when loading yields null.
                val loadedChat = listener.loadChat(chatId) ?: chat

                if (loadedChat != null) {
                    val created = PendingChatTask(loadedChat) {
                        if (isNewChatId(it.id)) {
                            Log.d("Chats",
                                "added ${it.id}, message: ${it.lastMessage?.text}")
                            listener.onChatAdded(it)
                            chatIdSet.add(it.id)
                        } else {
                            Log.d("Chats",
                                "updated ${it.id}, message: ${it.lastMessage?.text}")
                            listener.onChatUpdated(it)
                        }

                        // removeCallbacks drops every still-queued post of this task, so the later
                        // reposts do not deliver the chat a second time.
                        pendingChats[it.id]?.let { task ->
                            handler.removeCallbacks(task)
                        }
                        pendingChats.remove(it.id)
                    }
                    // If another coroutine stored a task for this ID in the meantime, that task is
                    // kept and used instead of the new one.
                    task = pendingChats.putIfAbsent(chatId, created) ?: created
                }
            }

            if (chat != null) {
                task?.updateChat(chat)
            } else if (messageChat != null) {
                val message = messageChat.lastMessage
                if (message != null) {
                    task?.onMessage(message)
                }
            }

            if (task != null) {
                pendingChats[chatId] = task

                // Each received chat reposts the task. For example, chat 7 arriving at 0 ms and
                // again at 200 ms is merged into one task, and the post from 0 ms runs at 500 ms
                // and delivers the merged chat once.
                handler.postDelayed(task, 500L)
            }
        }
    }

    private fun appendChat(chat: ChatInfo) {
        scheduleChat(chat)
    }

    private fun replaceChat(chat: ChatInfo) {
        scheduleChat(chat)
    }

    private fun isNewChatId(id: Int): Boolean {
        return !chatIdSet.contains(id)
    }

    inner class PendingChatTask(chatItem: ChatInfo, private val onMessageOrTimeOut: (ChatInfo) -> Unit) :
        Runnable {
        private var chat = chatItem

        fun onMessage(message: ChatMessage) {
            chat.addMessage(message)
        }

        fun updateChat(chat: ChatInfo) {
            // The new chat is merged into the held one rather than replacing it, so updates that
            // arrive during the delay build up into a single delivery.
            this.chat = this.chat.merge(chat)
        }

        override fun run() {
            onMessageOrTimeOut(chat)
        }
    }

    companion object
}
