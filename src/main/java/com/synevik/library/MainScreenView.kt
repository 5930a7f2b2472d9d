package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel.ChatsDisplayMode

/**
 * The session's in-memory state (ChatSessionManager.memoryRepository): the widget's settings as
 * loaded from the application, the pre-chat form, the agents and the customer's flags.
 */
internal interface MainScreenView {
    var displayMode: ChatsDisplayMode

    val userToken: String

    /**
     * The pre-chat fields of the current schedule: offline fields outside operating hours, online
     * fields otherwise; empty when that schedule is disabled.
     */
    val formFields: List<FormField>

    val gdprSettings: ChatState2?

    /**
     * Agents arrive keyed by Int id. getCustomer takes the same id and returns null when there is
     * no match.
     */
    fun setAgents(agents: Map<Int, AgentProfile>)

    val customers: List<AgentProfile>

    fun getCustomer(id: Int): AgentProfile?

    fun isGdprRequired(): Boolean
    fun isNotificationsEnabled(): Boolean
    fun isVibrationEnabled(): Boolean
    fun isFileSharingEnabled(): Boolean
    fun isRatingEnabled(): Boolean
    fun isChatsListEnabled(): Boolean

    fun setFirstLaunch(firstLaunch: Boolean)
    fun setPushEnabled(enabled: Boolean)
    fun setChatEnabled(enabled: Boolean)
    fun setDisplayName(name: String)
    fun setChatAvailable(available: Boolean)
    fun setOutsideOperatingHours(outside: Boolean)
    fun setBlocked(blocked: Boolean)
    fun setAvailability(availability: ChatState2)

    fun setOnlineHours(fields: List<FormField>)
    fun clearOnlineHours()
    fun setOnlineHoursEnabled(enabled: Boolean)
    fun setOfflineHours(fields: List<FormField>)
    fun clearOfflineHours()
    fun setOfflineHoursEnabled(enabled: Boolean)

    /**
     * Forgets everything kept for the session.
     */
    fun clear()
}
