package com.synevik.library

/** What the conversation screen shows, as ChatViewModel posts it. */
sealed class ChatViewState {
    object PendingHidden : ChatViewState()
    object PendingShown : ChatViewState()
    object NewChat : ChatViewState()
    object StateUpdated : ChatViewState()
    object ShowPreChat : ChatViewState()
    object PreChatRequired : ChatViewState()
    object ChatRemoved : ChatViewState()
    class ChatCreated(val chatId: Int) : ChatViewState()
    class Error(val messageCode: String) : ChatViewState()
    object Connected : ChatViewState()
    object Disconnected : ChatViewState()
    object Idle : ChatViewState()
    object OnlineChat : ChatViewState()
    object ShowRating : ChatViewState()
    class ShowOptions(val parameters: MessageParameters, val agent: AgentProfile?) : ChatViewState()
}
