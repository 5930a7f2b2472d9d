package com.synevik.library

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tracks an automatic or manual message that opened the chat (its source): reports it opened
 * when the chat shows it and clicked when the customer taps its content.
 */
internal class MessageSourceHandler(
    private val repository: ChatSessionManager,
    private val source: TechData,
    private val listener: Listener
) {
    interface Listener : CoroutineScope {
        fun getChatId(): Int
    }

    private var active = false

    // A message with no agent behind it was sent by an automation.
    private val isAuto get() = source.agentId == null

    fun start() {
        active = true
        track { if (isAuto) repository.remoteRepository.openAutoMessage(it) else repository.remoteRepository.openManualMessage(it) }
    }

    fun apply(action: ChatMessage.Label.Type?, messageId: Int?) {
        if (action == null || messageId == null) return
        track { if (isAuto) repository.remoteRepository.setAutoMessageClicked(it) else repository.remoteRepository.setManualMessageClicked(it) }
    }

    fun stop() {
        active = false
    }

    private fun track(call: suspend (Int) -> Unit) {
        if (!active) return
        val chatId = listener.getChatId()
        listener.launch {
            try {
                call(chatId)
            } catch (e: Exception) {
                Logger.error("HCLog", "Can't track the message source: ${e.message}")
            }
        }
    }
}
