package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel.ChatsDisplayMode

internal interface MainScreenView {
    var chatState: ChatState?
    var displayMode: ChatsDisplayMode
    var searchQuery: String

    var isLoading: Boolean
    var isRefreshing: Boolean
    var isProgressVisible: Boolean
    var isErrorVisible: Boolean
    var isSearchVisible: Boolean

    var formFields: List<FormField>

    fun setVisibleFormFields(fields: List<FormField>)
    fun setEmptyStateVisible(isVisible: Boolean)
    fun setSearchEnabled(enabled: Boolean)
    fun setUnreadVisible(isVisible: Boolean)
    fun clearChats()
    fun refresh()
    fun hideSearch()

    /**
     * Agents arrive keyed by Int id. getAgent takes the same id and returns null when there is no
     * match.
     */
    fun setAgents(agents: Map<Int, AgentProfile>)

    val agents: List<AgentProfile>
    /**
     * Read-only state derived by the view; callers only change it through setUnreadVisible and the
     * list setters.
     */
    val hasUnread: Boolean

    fun getAgent(id: Int): AgentProfile?
}
