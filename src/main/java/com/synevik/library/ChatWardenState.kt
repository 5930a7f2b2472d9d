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

    /** The chat's state (ChatViewModel.updateChatState) was saved. */
    object StateUpdated : ChatWardenState()

    /** The chat was opened as an online chat. */
    object OnlineChat : ChatWardenState()

    /** The agent asked for a rating: the rating strip shows. */
    object ShowRating : ChatWardenState()

    /** The rating strip goes (the debug menu's rating_hide). */
    object HideRating : ChatWardenState()

    /** The last message carries the bot's parameters, from the agent it speaks for. */
    class ShowOptions(val parameters: MessageParameters, val agent: AgentProfile?) : ChatWardenState()
}
