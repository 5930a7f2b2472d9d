/*
 * Keeps the chat input, the panels around it and the toolbar in step with the chat's mode: whether
 * a bot holds the chat, whether the team is online, whether the chat is closed and whether
 * attachments are offered. Bot questions arrive through showBotParameters and are held in
 * botParameters. They are shown only while the bot has locked the chat and the chat is open, and
 * setBotLocked(true) replays held ones. Answers go back through sendMessage to the view model.
 * After an answer, the main-thread handler keeps passing pendingBotData to the listener until
 * reset, unlock or the next question stops it. The exposed view listeners route rating, picker and
 * option input into these same paths.
 */
package com.synevik.library

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.view.KeyEvent
import com.google.gson.GsonBuilder
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer
import com.synevik.library.utils.views.debug.DebugView
import com.synevik.library.utils.views.input.HcInputView

/**
 * Class that can manage bot parameters and input value and also listen some other chat events from [binding] view
 */
internal class ChatWarden(
    val binding: FragmentChatBinding,
    val viewModel: ChatViewModel,
    val listener: ChatEventListener,
) {
    /**
     * Last team status given to setTeamOnline; it is stored even while the bot holds the chat, so
     * unlocking can show the offline panel again.
     */
    private var teamOnline: Boolean = false
    /**
     * True while the bot drives the input; setTeamOnline, requestRating and restoreAttachmentState
     * leave the input or panels alone while it is set.
     */
    private var botLocked: Boolean = false
    /**
     * Chooses the input with or without attachments when the bot does not hold the chat; set from
     * isSupportEnabled on chat creation or by setHasAttachments.
     */
    private var hasAttachments: Boolean = false
    /**
     * Once true, setInputState refuses every state except CLOSED until setChatClosed(false).
     */
    private var chatClosed: Boolean = false
    /**
     * Current or held bot question; non-null means sendMessage answers the bot instead of sending
     * a normal message.
     */
    private var botParameters: ChatMessage.InputParameters? = null
    /**
     * Regex that typed answers must match in full; null accepts any text.
     */
    private var validationPattern: String? = null
    /**
     * Value the polling runnable hands to onBotMessage on every tick; cleared by reset and on
     * unlock.
     */
    var pendingBotData: AgentProfile? = null

    /**
     * Listener used in [binding.additionalChatContainer]
     */
    val additionalChatContainerListener: AdditionalChatContainer.Listener by lazy {
        object : AdditionalChatContainer.Listener {
            override fun onRate(rating: Int) {
                viewModel.updateChatState(rating)
            }
        }
    }

    /**
     * Listener used in [binding.underKeyboardChatContainer]
     */
    val underKeyboardChatContainerListener: UnderKeyboardAdditionalChatContainer.Listener by lazy {
        object : UnderKeyboardAdditionalChatContainer.Listener {
            override fun onTextSubmit(text: String) {
                // While the input holds the debug command, picker text is routed to the debug code
                // value instead of being typed; handleCommand opens the picker for this case.
                if (binding.inputView.text.toString() == "/showdebug") {
                    sendText(text)
                } else {
                    binding.inputView.appendText(text)
                }
            }

            override fun onBackspace() {
                // Simulates a DEL key press so the input view deletes one character as a hardware
                // backspace would.
                binding.inputView.forwardKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            }

            override fun onDateChanged(year: Int, month: Int, day: Int) {
                // Month and day are zero-padded to two digits and the year is written as is, e.g.
                // month 3 and day 7 give "03 / 07 / " followed by the year.
                binding.inputView.text = "${"%02d".format(month)} / ${"%02d".format(day)} / $year"
            }
        }
    }

    /**
     * Listener used in [binding.inputView]
     */
    val inputListener: HcInputView.ItemSelectionListener by lazy {
        object : HcInputView.ItemSelectionListener {
            override fun onItemSelected(item: ChatMessage.Option) {
                sendMessage(option = item)
            }
        }
    }

    /**
     * Reports [pendingBotData] to the listener and reschedules itself,
     * first after 500 ms and then every 2000 ms
     */
    private val pollRunnable = object : Runnable {
        // 0 means the next run is the first one after a reset.
        private var delay = 0L

        override fun run() {
            listener.onBotMessage(pendingBotData)
            // After a reset the first reschedule waits 500 ms and every later one 2000 ms;
            // sendMessage runs it at once, so ticks come at 0, 0.5 s, 2.5 s, 4.5 s and so on.
            delay = if (delay == 0L) 500L else 2000L
            // Reschedules itself unconditionally, so only resetPolling stops the loop.
            handler.postDelayed(this, delay)
        }

        fun setDelay(delayTime: Long) {
            delay = delayTime
        }
    }

    /**
     * Main thread handler that runs [pollRunnable]
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Read on each use, so it follows the root view's current context.
     */
    private val context get() = binding.root.context

    /**
     * Validate input text with pattern
     */
    private fun matchesPattern(value: String) =
        validationPattern?.toRegex()?.matches(value) ?: true

    /**
     * Clear parameters that need for displaying input view
     */
    fun clearParameters() {
        botParameters = null
    }

    private fun resetPolling() {
        // A null token removes every pending callback and message on this handler, which ends the
        // poll loop.
        handler.removeCallbacksAndMessages(null)
        // Zero makes the next run use the short 500 ms delay again.
        pollRunnable.setDelay(0L)
    }

    fun setInputState(state: HcInputView.InputState) {
        // A closed chat accepts only CLOSED, so bot or team updates cannot reopen the input.
        if (chatClosed && state != HcInputView.InputState.CLOSED) {
            Logger2.log("ChatWarden", "Chat is closed. We cant change the input state: $state")
            return
        }
        Logger2.log("ChatWarden", "Input state: ${state.name}")
        binding.inputView.setState(state)
    }

    private fun hideInput() {
        Logger2.log("ChatWarden", "hide input")
        binding.inputView.hideInput()
    }

    private fun applyChatClosed(closed: Boolean) {
        if (closed) {
            // Closing also hides the keyboard and the picker under it, so nothing can still be
            // entered.
            setInputState(HcInputView.InputState.CLOSED)
            context.hideKeyboard()
            binding.underKeyboardChatContainer.hide()
        } else {
            setInputState(HcInputView.InputState.INPUT_ONLY)
            // On reopening, a visible rating panel is handled: with the bot unlocked and the team
            // offline it goes through setTeamOnline(false), otherwise the panel is hidden.
            if (binding.additionalChatContainer.getCurrentState() == AdditionalChatContainer.State.RATING) {
                if (!botLocked && !teamOnline) {
                    setTeamOnline(false)
                } else {
                    binding.additionalChatContainer.setState(AdditionalChatContainer.State.HIDDEN)
                }
            }
        }
    }

    private fun getErrorMessage(): String? {
        return botParameters?.let {
            // Key checks come before the type check, so an email key gets the email message
            // whatever its type; any other parameter yields null.
            when {
                it.key == "customer.email" -> context.getString(R.string.hc_error_wrong_email)
                it.key == "customer.phone" -> context.getString(R.string.hc_error_wrong_phone)
                it.type == ChatMessage.InputParameters.ParameterType.URL -> context.getString(R.string.hc_error_wrong_url)
                else -> null
            }
        }
    }

    /**
     * Set debug mode. If debug is on, [DebugView] is shown with test actions
     */
    fun setDebugMode(enabled: Boolean) {
        // Turning debug off also drops the listener, so the debug view no longer fires events.
        if (!enabled) {
            binding.debugView.hide()
            binding.debugView.setListener(null)
        } else {
            context.hideKeyboard()
            binding.underKeyboardChatContainer.hide()
            binding.debugView.show()
            binding.debugView.setListener(object : DebugView.ResultListener {
                override fun onResult(item: Bundle) {
                    // The bundle's "type" string picks the event; unknown or missing types are
                    // ignored.
                    when (item.getString("type")) {
                        "offline" -> listener.onBotStateChanged(ChatWardenState.TeamOffline)
                        "online" -> listener.onBotStateChanged(ChatWardenState.TeamOnline)
                        "rating_hide" -> listener.onBotStateChanged(ChatWardenState.HideRating)
                        "rating_show" -> listener.onBotStateChanged(ChatWardenState.ShowRating)
                        "MENU_SHOW_USER_DATA_VALUE" -> listener.onBotEvent(
                            MessageBatch.MessageList(
                                listOf(
                                    buildDebugParameters()
                                )
                            )
                        )
                    }
                }
            })
        }
    }

    fun reset() {
        // Drops held bot parameters, the polled data and the poll loop; the bot, team and closed
        // flags stay as they are.
        clearParameters()

        pendingBotData = null
        resetPolling()
    }

    /**
     * Restores the input state for the current chat mode
     */
    fun restoreInputState() {
        // When the bot holds the chat, the held question is shown again, or the input is hidden if
        // there is none.
        if (botLocked) {
            showPendingParameters()
        } else {
            // Otherwise the view model's start setting decides whether attachments are offered.
            if (viewModel.isEnabledOnStart()) {
                setInputState(HcInputView.InputState.INPUT_WITH_ATTACHMENTS)
            } else {
                setInputState(HcInputView.InputState.INPUT_ONLY)
            }
        }
    }

    fun restoreAttachmentState() {
        // Input state is left to the bot while it holds the chat, but the keyboard type is
        // reapplied from the held parameters either way.
        if (!botLocked) {
            if (hasAttachments) {
                setInputState(HcInputView.InputState.INPUT_WITH_ATTACHMENTS)
            } else {
                setInputState(HcInputView.InputState.INPUT_ONLY)
            }
        }
        applyInputType(botParameters)
    }

    /**
     * Expose online team values
     */
    fun setTeamOnline(online: Boolean) {

        this.teamOnline = online
        // The value is already stored, so a later unlock can act on it.
        if (botLocked) {
            Logger2.log("ChatWarden", "Online changed: $online. Can't show 'cause bot locked chat")
            return
        }

        // don't apply team online at rating state
        val currentState = binding.additionalChatContainer.getCurrentState()
        // A visible rating panel is not replaced, and the offline panel is not shown over a closed
        // chat.
        if (currentState != AdditionalChatContainer.State.RATING) {
            if (online) {
                setAdditionalState(AdditionalChatContainer.State.HIDDEN)
            } else {
                if (!chatClosed) {
                    setAdditionalState(AdditionalChatContainer.State.OFFLINE)
                }
            }
        }

        // always apply team status
        binding.toolbarView.setTeamOnline(online)
    }

    val isTeamOnline: Boolean
        get() = teamOnline

    /** An unavailable chat hides the input; an available one gets its input back. */
    fun setChatAvailable(available: Boolean) {
        if (available) restoreInputState() else setInputState(HcInputView.InputState.HIDDEN)
    }

    /** While a message is being processed nothing more can be sent. */
    fun setProcessing(processing: Boolean) {
        binding.inputView.setSendEnabled(!processing)
    }

    /** A created chat takes attachments when file sharing is on. */
    fun onChatCreated() {
        // The value then drives restoreAttachmentState, which also reapplies the keyboard type
        // from any held parameters.
        hasAttachments = viewModel.isSupportEnabled
        restoreAttachmentState()
    }

    /** The agent (or bot) now answering is shown in the toolbar. */
    fun setCurrentAgent(agent: AgentProfile?) {
        // A null agent leaves the toolbar showing what it showed before.
        if (agent != null) binding.toolbarView.setAgents(listOf(agent))
    }

    fun setHasAttachments(value: Boolean) {
        hasAttachments = value
    }

    /**
     * When we change from AGENT to BOT or BOT to AGENT we have to change input value
     */
    fun setBotLocked(locked: Boolean) {
        // Repeated calls with the same value do nothing, so the lock and unlock steps run once per
        // change.
        if (botLocked == locked) {
            return
        }

        botLocked = locked
        if (locked) {
            Logger2.log("ChatWarden", "Bot is locked chat")
            setAdditionalState(AdditionalChatContainer.State.HIDDEN)
            context?.let {
                it.hideKeyboard()
            }
            // Parameters stored while the chat was unlocked are shown now; without any, the input
            // is hidden.
            showPendingParameters()
        } else {
            Logger2.log("ChatWarden", "Bot is unlocked chat")
            // Unlocking drops the bot's question and stops polling, then brings back normal input
            // with the default multi-line text keyboard.
            clearParameters()
            pendingBotData = null
            resetPolling()
            restoreAttachmentState()
            applyInputType(null)
            // An offline team gets its panel back, since setTeamOnline changed no panels while the
            // bot was locked.
            if (!teamOnline) {
                setTeamOnline(false)
            }
        }
    }

    val isBotLocked: Boolean
        get() = botLocked

    fun setChatClosed(closed: Boolean) {
        // The same value returns early, so applyChatClosed runs only on a real change.
        if (chatClosed == closed) {
            return
        }

        chatClosed = closed

        applyChatClosed(closed)
    }

    val isChatClosed: Boolean
        get() = chatClosed

    val hasBotParameters: Boolean
        get() = botParameters != null

    /**
     * Here we can remove bot parameters but if bot not locked chat we have to skip it
     */
    fun clearBotRequest() {
        // Outside bot mode there is no bot request to clear, so the input is left alone.
        if (!botLocked) {
            Logger2.log("ChatWarden", "Input state: clearChatBotRequest skipped")
            return
        }
        Logger2.log("ChatWarden", "Input state: clearChatBotRequest")
        context.hideKeyboard()
        binding.additionalChatContainer.setState(AdditionalChatContainer.State.NONE)
        binding.underKeyboardChatContainer.hide()
        // Calls the input view directly, so the closed-chat guard in setInputState does not apply
        // here.
        binding.inputView.setState(HcInputView.InputState.NONE)
    }

    /**
     * Shows the rating state of [AdditionalChatContainer] or restores the team online state
     */
    fun requestRating(rating: Boolean) {
        // While the bot holds the chat, neither the rating nor the team state is shown.
        if (botLocked) {
            Logger2.log("ChatWarden", "Rating requested: $rating. Can't show 'cause bot locked chat")
            return
        }
        if (rating) {
            setAdditionalState(AdditionalChatContainer.State.RATING)
        } else {
            // Re-applies the stored team status through setTeamOnline.
            setTeamOnline(teamOnline)
        }
    }

    /**
     * Yes/no answers for boolean bot parameters
     */
    private fun buildYesNoAnswers(): List<ChatMessage.Option> {
        // The option values "true" and "false" are what sendMessage sends as the value for BOOLEAN
        // answers.
        return listOf(
            ChatMessage.Option("true", context.getString(R.string.hc_bot_answer_yes)),
            ChatMessage.Option("false", context.getString(R.string.hc_bot_answer_no))
        )
    }

    /**
     * Prefills [binding.inputView] with the user's email or phone when the parameters
     * ask for `customer.email` or `customer.phone`
     */
    private fun fillPreselectedText(botParameters: ChatMessage.InputParameters) {
        // Without a user nothing is prefilled and the input keeps its text.
        val botName = viewModel.getUser() ?: return
        // keyParts is read as a path: ["customer", "email"] gives the email and ["customer",
        // "phone"] the phone; any other path sets null preselected text.
        val text = botParameters.keyParts?.let { path ->
            if (path.firstOrNull() == "customer") {
                when (path.getOrNull(1)) {
                    "email" -> botName.email
                    "phone" -> botName.phone
                    else -> null
                }
            } else {
                null
            }
        }
        binding.inputView.setPreselectedText(text)
    }

    /**
     * Set input type depends on [ChatMessage.InputParameters].
     */
    private fun applyInputType(botParameters: ChatMessage.InputParameters?) {
        // For example, STRING with key "customer.phone" gives a phone keypad; null parameters or
        // types other than STRING and URL fall back to multi-line text with capitalised sentences.
        val inputType = when (botParameters?.type) {
            ChatMessage.InputParameters.ParameterType.STRING -> when (botParameters.key) {
                "customer.email" -> InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                "customer.phone" -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
            }
            ChatMessage.InputParameters.ParameterType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
        }
        binding.inputView.setInputType(inputType)
    }

    /**
     * Sends a bot answer when bot parameters are pending, otherwise a plain message
     */
    fun sendMessage(
        text: String? = null,
        tag: String? = viewModel.getMessageTag(),
        reference: String? = null,
        extra: FileAttachment? = null,
        option: ChatMessage.Option? = null
    ) {
        if (hasBotParameters) {
            val parameters = botParameters ?: return
            // Only typed text is checked; option taps pass null text and skip the pattern.
            if (text != null && !matchesPattern(text)) {
                listener.onError2(getErrorMessage())
                return
            }
            // BOOLEAN answers send the option's value, "true" or "false", while other types send
            // the option itself.
            if (parameters.type == ChatMessage.InputParameters.ParameterType.BOOLEAN) {
                viewModel.sendBotAnswer(parameters, value = option?.value, text = option?.text)
            } else {
                viewModel.sendBotAnswer(parameters, option = option, text = text)
            }
            // After answering, the question is dropped, the input is hidden and polling starts at
            // once, so the listener gets pendingBotData right away.
            clearParameters()
            hideInput()
            pollRunnable.run()
        } else {
            viewModel.sendMessageWithAttachment(text, tag, reference, extra)
        }
        // Both paths clear the typed text and dismiss the picker.
        binding.inputView.clearText()
        binding.underKeyboardChatContainer.dismiss()
    }

    /**
     * Synchronized on this instance, so concurrent calls run one at a time.
     */
    @Synchronized
    fun showBotParameters(parameters: ChatMessage.InputParameters) {
        // A new question ends the poll loop begun by the previous answer.
        resetPolling()

        // Until the bot locks the chat, parameters are only stored; setBotLocked(true) shows them
        // through showPendingParameters.
        if (!botLocked) {
            Logger2.log("ChatWarden", "bot doesn't locked chat but we saved params")
            // bot doesn't lock the chat yet, so only save parameters to show them later
            botParameters = parameters
            validationPattern = parameters.pattern
            return
        }

        // don't show any bot changes if chat is closed
        if (chatClosed) {
            // Returns before storing, so botParameters keeps its previous value.
            Logger2.log("ChatWarden", "Chat is closed. We cant show any bot things")
            return
        }

        // save bot params
        botParameters = parameters

        // apply hint
        parameters.hint?.run {
            // A blank hint leaves the previous hint in place.
            if (!isNullOrBlank()) {
                binding.inputView.hint = parameters.hint
            }
        }

        // apply validation pattern if exists
        validationPattern = parameters.pattern

        val type = parameters.type

        when (type) {
            ChatMessage.InputParameters.ParameterType.BOOLEAN, ChatMessage.InputParameters.ParameterType.COLLECTION -> {
                val options = when (type) {
                    // BOOLEAN questions always get yes and no options; COLLECTION uses its own.
                    ChatMessage.InputParameters.ParameterType.BOOLEAN -> buildYesNoAnswers()
                    else -> parameters.options
                }
                context.hideKeyboard()
                // With no options the keyboard is hidden, but the input state is not changed.
                if (options.isNullOrEmpty()) {
                    return
                }
                // The options are written back into the parameters object before the input view
                // shows it.
                parameters.options = options
                binding.underKeyboardChatContainer.hide()
                binding.inputView.showParameters(parameters)
            }
            // These types use the picker under the keyboard instead of the keyboard.
            ChatMessage.InputParameters.ParameterType.INT, ChatMessage.InputParameters.ParameterType.FLOAT, ChatMessage.InputParameters.ParameterType.DATE -> {
                context.hideKeyboard()
                binding.additionalChatContainer.collapse()
                setInputState(HcInputView.InputState.mapType(type))
                binding.underKeyboardChatContainer.show(type)
            }
            ChatMessage.InputParameters.ParameterType.STRING, ChatMessage.InputParameters.ParameterType.URL -> {
                setInputState(HcInputView.InputState.mapType(type))
                binding.underKeyboardChatContainer.dismiss()
                applyInputType(parameters)
                // Email and phone questions start prefilled from the user's profile.
                fillPreselectedText(parameters)
            }
            // BLOCK_INPUT hides the input; any other type leaves it as is.
            ChatMessage.InputParameters.ParameterType.BLOCK_INPUT -> hideInput()
            else -> Unit
        }
    }

    private fun setAdditionalState(state: AdditionalChatContainer.State) {
        Logger2.log("ChatWarden", "Additional state: ${state.name}")
        binding.additionalChatContainer.setState(state)
    }

    fun handleCommand(text: Editable?) {
        when {
            text.toString() == "/showdebug" -> {
                // "/showdebug" detaches the under-keyboard container from keyboard events and
                // opens its INT picker; submitted text then goes to sendText while the command
                // stays in the input.
                binding.underKeyboardChatContainer.setAttachedToKeyboardEvents(false)
                context.hideKeyboard()
                binding.underKeyboardChatContainer.show(ChatMessage.InputParameters.ParameterType.INT)
            }
            text.toString() == "/hidedebug" -> {
                // "/hidedebug" reattaches the container and turns debug mode off; any other text
                // does nothing.
                binding.underKeyboardChatContainer.setAttachedToKeyboardEvents(true)
                setDebugMode(false)
            }
            else -> return
        }
    }

    /**
     * Resend parameters that will be displayed
     */
    private fun showPendingParameters() {
        // Goes back through showBotParameters, so the lock and closed checks apply again.
        botParameters?.let {
            showBotParameters(it)
        } ?: hideInput()
    }

    private fun sendText(text: String) {
        viewModel.setDebugCodeValue(text)
    }

    private fun buildDebugParameters(): ChatMessage2 {
        val debugUser = viewModel.getUser()
        // Pretty-printed JSON of the user; Gson writes "null" when there is no user.
        val debugText = GsonBuilder().setPrettyPrinting().create().toJson(debugUser)
        val debugMsg = ChatMessage2().apply {
            // Local-only agent text message with id -1, stamped with the current time.
            id = -1
            type = "message"
            from = "agent"
            text = debugText
            files.add(MessageBlock.TextBlock(debugText))
            createdAt = Timestamp(System.currentTimeMillis())
        }
        return debugMsg
    }

    interface ChatEventListener {

        /**
         * Receives locally built batches, such as the debug user-data message.
         */
        fun onBotEvent(messageBatch: MessageBatch)

        /**
         * Called on every poll tick with pendingBotData, which may be null.
         */
        fun onBotMessage(agentProfile: AgentProfile?)

        fun onBotStateChanged(state: ChatWardenState)

        /**
         * Gets the validation error text, or null when the parameter has no specific message.
         */
        fun onError2(error: String?)
    }

    companion object Constants
}
