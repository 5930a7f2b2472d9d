package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel.ChatsDisplayMode

/**
 * The session's in-memory state (MainScreenView), kept for the life of the process and cleared on
 * logout.
 */
internal class MemoryCache : MainScreenView {

    override var displayMode: ChatsDisplayMode = ChatsDisplayMode.CHAT_ONLY

    /** The application's display name, shown in the support team's name. */
    override var userToken: String = ""
        private set

    private var onlineHours: List<FormField> = emptyList()
    private var offlineHours: List<FormField> = emptyList()
    private var onlineHoursEnabled = false
    private var offlineHoursEnabled = false
    private var outsideOperatingHours = false
    private var availability: ChatState2? = null
    private var agents: Map<Int, AgentProfile> = emptyMap()
    private var pushEnabled = true
    private var chatEnabled = false
    private var chatsListVisible = true
    private var chatAvailable = true
    private var blocked = false

    override val formFields: List<FormField>
        get() = when {
            outsideOperatingHours -> if (offlineHoursEnabled) offlineHours else emptyList()
            else -> if (onlineHoursEnabled) onlineHours else emptyList()
        }

    override val gdprSettings: ChatState2?
        get() = availability

    override fun setAgents(agents: Map<Int, AgentProfile>) {
        this.agents = agents
    }

    override val customers: List<AgentProfile>
        get() = agents.values.toList()

    override fun getCustomer(id: Int): AgentProfile? = agents[id]

    override fun isGdprRequired() = outsideOperatingHours
    override fun isNotificationsEnabled() = pushEnabled
    override fun isVibrationEnabled() = true
    override fun isFileSharingEnabled() = chatEnabled
    override fun isRatingEnabled() = chatAvailable && !blocked
    override fun isChatsListEnabled() = chatsListVisible

    override fun setFirstLaunch(firstLaunch: Boolean) {
        chatsListVisible = firstLaunch
    }

    override fun setPushEnabled(enabled: Boolean) {
        pushEnabled = enabled
    }

    override fun setChatEnabled(enabled: Boolean) {
        chatEnabled = enabled
    }

    override fun setDisplayName(name: String) {
        userToken = name
    }

    override fun setChatAvailable(available: Boolean) {
        chatAvailable = available
    }

    override fun setOutsideOperatingHours(outside: Boolean) {
        outsideOperatingHours = outside
    }

    override fun setBlocked(blocked: Boolean) {
        this.blocked = blocked
    }

    override fun setAvailability(availability: ChatState2) {
        this.availability = availability
    }

    override fun setOnlineHours(fields: List<FormField>) {
        onlineHours = fields
    }

    override fun clearOnlineHours() {
        onlineHours = emptyList()
    }

    override fun setOnlineHoursEnabled(enabled: Boolean) {
        onlineHoursEnabled = enabled
    }

    override fun setOfflineHours(fields: List<FormField>) {
        offlineHours = fields
    }

    override fun clearOfflineHours() {
        offlineHours = emptyList()
    }

    override fun setOfflineHoursEnabled(enabled: Boolean) {
        offlineHoursEnabled = enabled
    }

    override fun clear() {
        displayMode = ChatsDisplayMode.CHAT_ONLY
        userToken = ""
        onlineHours = emptyList()
        offlineHours = emptyList()
        onlineHoursEnabled = false
        offlineHoursEnabled = false
        outsideOperatingHours = false
        availability = null
        agents = emptyMap()
        pushEnabled = true
        chatEnabled = false
        chatsListVisible = true
        chatAvailable = true
        blocked = false
    }
}
