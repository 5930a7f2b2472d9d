/*
 * Holds one session's chat settings as flags, an agent map keyed by id, and two form-field lists,
 * one for online hours and one for offline hours. The MainScreenView setters mostly write a single
 * flag, often inverted. The is-methods and formFields read those flags back, so each query
 * reflects the last setter call. clear restores every field to its initial value, so a reused
 * instance behaves like a new one.
 */
package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel

/**
 * The session's in-memory state (MainScreenView), kept for the life of the process and cleared on
 * logout.
 */
internal class ChatState : MainScreenView {
    override var gdprSettings: ChatState2? = null
    private val agents: MutableMap<Int, AgentProfile> = mutableMapOf()
    var isMuted = false
    var isAway = false
    var typingActive: Boolean = false
    var isVisible = true
    var isHidden = false
    var isRealtime: Boolean = true
    var hasMoreMessages = false
    var hasMoreArchived = false

    /** The application's display name, shown in the support team's name. */
    override var userToken: String = ""

    val messages = mutableListOf<FormField>()
    val archivedMessages = mutableListOf<FormField>()

    override var displayMode = ChatsListViewModel.ChatsDisplayMode.CHAT_ONLY

    /**
     * Merges into the existing map. An agent whose id is already present is replaced, and every
     * other agent is kept until clear.
     */
    override fun setAgents(agents: Map<Int, AgentProfile>) {
        this.agents.putAll(agents)
    }

    override fun getCustomer(id: Int) = agents[id]

    override val formFields: List<FormField>
        get() = when {
            isRealtime && hasMoreMessages -> messages
            !isRealtime && hasMoreArchived -> archivedMessages
            else -> emptyList()
        }

    override val customers: List<AgentProfile>
        get() = agents.values.toList()

    override fun clearOfflineHours() = archivedMessages.clear()

    fun resetMutedAndAway() {
        isAway = false
        isMuted = false
    }

    override fun clearOnlineHours() = messages.clear()

    override fun setOnlineHours(fields: List<FormField>) {
        // Replaces the list rather than appending to it, so repeated calls do not pile up fields.
        messages.clear()
        messages.addAll(fields)
    }

    override fun setOfflineHours(fields: List<FormField>) {
        archivedMessages.clear()
        archivedMessages.addAll(fields)
    }

    override fun isGdprRequired() = !isRealtime
    override fun isNotificationsEnabled() = !isHidden
    override fun isVibrationEnabled() = true
    override fun isFileSharingEnabled() = typingActive
    /**
     * Rating is off when setChatAvailable(false) or setBlocked(true) was called, since either sets
     * one of these flags.
     */
    override fun isRatingEnabled() = !isAway && !isMuted
    override fun isChatsListEnabled() = isVisible

    override fun setFirstLaunch(firstLaunch: Boolean) {
        isVisible = firstLaunch
    }

    override fun setPushEnabled(enabled: Boolean) {
        isHidden = !enabled
    }

    override fun setChatEnabled(enabled: Boolean) {
        typingActive = enabled
    }

    override fun setDisplayName(name: String) {
        userToken = name
    }

    override fun setChatAvailable(available: Boolean) {
        isAway = !available
    }

    override fun setOutsideOperatingHours(outside: Boolean) {
        isRealtime = !outside
    }

    override fun setBlocked(blocked: Boolean) {
        isMuted = blocked
    }

    override fun setAvailability(availability: ChatState2) {
        gdprSettings = availability
    }

    override fun setOnlineHoursEnabled(enabled: Boolean) {
        hasMoreMessages = enabled
    }

    override fun setOfflineHoursEnabled(enabled: Boolean) {
        hasMoreArchived = enabled
    }

    override fun clear() {
        displayMode = ChatsListViewModel.ChatsDisplayMode.CHAT_ONLY
        userToken = ""
        clearOnlineHours()
        clearOfflineHours()
        hasMoreMessages = false
        hasMoreArchived = false
        isRealtime = true
        gdprSettings = null
        agents.clear()
        isHidden = false
        typingActive = false
        isVisible = true
        resetMutedAndAway()
    }
}
