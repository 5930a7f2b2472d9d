package com.synevik.library

/** What ChatWarden tells the conversation screen to do with its input, forms and chat. */
sealed class ChatWardenState {
    object TeamOnline : ChatWardenState()
    object TeamOffline : ChatWardenState()
    object ProcessingStarted : ChatWardenState()
    object ProcessingFinished : ChatWardenState()
    object CloseChat : ChatWardenState()
    class Error(val error: String?) : ChatWardenState()
    class ChatCreated(val chatId: Int) : ChatWardenState()
    object ShowPreChatForm : ChatWardenState()
    object RestorePreChatForm : ChatWardenState()
    object ShowWelcomeForm : ChatWardenState()
    object HideWelcomeForm : ChatWardenState()

    /** The bot's pending data (the profile ChatWarden reports while it waits) and the agent it speaks for. */
    class BotMessage(val data: AgentProfile?, val agent: AgentProfile?) : ChatWardenState()
    object ResetInput : ChatWardenState()
    object InputOnly : ChatWardenState()
    object ClearParameters : ChatWardenState()
}
