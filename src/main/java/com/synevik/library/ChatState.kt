package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel

internal class ChatState : MainScreenView {
    override var session: Session? = null
    private val agents: MutableMap<Int, AgentProfile> = mutableMapOf()
    override var isMuted = false
    override var isAway = false
    override var typingActive: Boolean = false
    override var isVisible = true
    override var isHidden = false
    override var isRealtime: Boolean = true
    override var hasMoreMessages = false
    override var hasMoreArchived = false
    override var title: String = ""

    val messages = mutableListOf<FormField>()
    val archivedMessages = mutableListOf<FormField>()

    override var screenMode = ChatsListViewModel.ChatsDisplayMode.CHAT_ONLY

    /**
     * Merges by id: later entries replace earlier ones with the same id, and nothing is ever
     * removed.
     */
    override fun putAgents(agents: Map<Int, AgentProfile>) {
        this.agents.putAll(agents)
    }

    override fun getAgent(id: Int) = agents[id]

    /**
     * Each list is exposed only while its more-flag for the current mode is set, so clearing a
     * flag hides the stored messages without clearing them.
     */
    override fun getActiveMessages() = when {
        isRealtime && hasMoreMessages -> messages
        !isRealtime && hasMoreArchived -> archivedMessages
        else -> emptyList()
    }

    override fun getAgentList() = agents.values.toList()

    override fun clearArchivedMessages() = archivedMessages.clear()

    override fun resetMutedAndAway() {
        isAway = false
        isMuted = false
    }

    override fun clearMessages() = messages.clear()

    /**
     * Clears and refills in place, so anyone holding this list sees the new contents.
     */
    override fun setMessages(data: List<FormField>) {
        messages.clear()
        messages.addAll(data)
    }

    override fun setArchivedMessages(data: List<FormField>) {
        archivedMessages.clear()
        archivedMessages.addAll(data)
    }
}
