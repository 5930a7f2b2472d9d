package com.synevik.library

/** The conversation's agent side as the toolbar shows it: online, offline, or someone typing. */
class AgentStatus(val state: AgentState, val agent: AgentProfile? = null) {

    enum class AgentState { ONLINE, OFFLINE, SOMEONE_TYPING }
}
