/*
 * Drives one chat screen: it picks or creates a chat, loads its history in pages, reacts to socket
 * events and sends the customer's messages and bot answers through ChatMessageSender. Results go
 * out through ValueLiveData and SingleLiveEvent holders that the screen observes, and viewState
 * carries most screen-level states. The shared state is chatId together with isNewChat: a negative
 * id means no chat exists yet, most loaders return early while isNewChat is true, and
 * onChatCreated replaces both once the server opens the chat. A first message in a new chat can be
 * held back until the pre-chat form is shown or a user is created, then sent from updateUser.
 * Listeners registered by init and initChat stay attached until detachListeners is called.
 */
package com.synevik.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galrovan.library.api.VideoService
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.socket.SocketRepository
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One object receives sender callbacks, socket events and message-source callbacks; most socket
 * handlers drop events whose chat id differs from the current chatId before publishing anything.
 */
internal class ChatViewModel(
    context: Context,
    repository: ChatSessionManager,
    private val videoService: VideoService,
    private val messagesSender: ChatMessageSender,
    private val preChatHelper: PreChatForm,
    private val messageMappers: MessageMappers
) :
    BaseChatViewModel(context, repository), ChatMessageSender.Listener, SocketRepository.Listener,
    MessageSourceHandler.Listener {

    /**
     * Also handed to preChatHelper as the department value and returned by getSearchText.
     */
    private var searchQuery: String? = null
    /**
     * Set by applyChatSwitch from switchChat's isOnline flag, passed to the repository's history
     * loads and to the sender as the read flag, and cleared when onChatCreated replaces the chat.
     */
    private var isOnlineAtStart = false
    /**
     * Makes ProcessingStarted and ProcessingFinished post at most once each per pending period,
     * however often their helpers are called.
     */
    private var isPendingStateShown = false

    /**
     * markChatUnread takes the country code, country name and avatar from this agent, and
     * initChat's loading flag is whether it is set.
     */
    private var currentChat: AgentProfile? = null
    private var selectedChat: AgentProfile? = null
    /**
     * Backs setChatInfo and getChatInfo; onChatChanged edits this object in place and posts it
     * again.
     */
    private var chatDetails: ChatInfo? = null

    /**
     * Once true, the pre-chat form prompt is not posted again, and checkPreChatRequirements then
     * lets the next message through.
     */
    var isWarningShown = false
        private set
    /**
     * Key under which a held message is parked in messagesSender; updateUser passes it back so the
     * sender can send that message.
     */
    private var delayedMessageUuid: String? = null
    /**
     * Set by loadMessagesPage and cleared in loadMessagesPageRaw's finally block, so at most one
     * page request started by loadMessagesPage runs at a time.
     */
    private var isLoadingMore = false
    private var loadedMessagesCount = 0
    /**
     * Started for the source of the first message of an online chat, replaced on each reload of
     * the first page, stopped when a chat is created, and set to null when it reports
     * onListenerRemoved.
     */
    private var messageListener: MessageSourceHandler? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The same instance is posted again and again; because chatId is mutable, the value read at
     * run time is whatever was stored last before the post.
     */
    class TimeoutRunnable(private val onMessageOrTimeOut: (Int) -> Unit) : Runnable {

        var chatId = 0

        override fun run() {
            onMessageOrTimeOut.invoke(chatId)
        }
    }

    /**
     * onUnreadCountChanged stores the unread count in the runnable's chatId field, so running it
     * passes that count to setUnreadCount.
     */
    private val timeoutTask = TimeoutRunnable { setUnreadCount(it) }

    /**
     * Set after initChat to whether a current chat agent exists.
     */
    private val isLoading: ValueLiveData<Boolean> = ValueLiveData()
    private val chatInfo: ValueLiveData<ChatInfo> = ValueLiveData()
    private val userStatus: ValueLiveData<AgentStatus> = ValueLiveData()
    /**
     * First page (offset 0) results go here, later pages go to olderMessagesResult.
     */
    private val messagesResult: SingleLiveEvent<Resource<List<ChatMessage2>>> = SingleLiveEvent()
    private val olderMessagesResult: SingleLiveEvent<Resource<List<ChatMessage2>>> = SingleLiveEvent()
    private val chatsList: ValueLiveData<List<AgentProfile>> = ValueLiveData()
    /**
     * Live changes from socket events: new message lists, single updated messages and deletion
     * markers.
     */
    private val messagesState: SingleLiveEvent<MessageBatch> = SingleLiveEvent()
    private val deletedMessageIds: ValueLiveData<List<Int>> = ValueLiveData()
    private val unreadCount: ValueLiveData<Int> = ValueLiveData()

    private val viewState: ValueLiveData<ChatWardenState> = ValueLiveData()
    /**
     * Only the pre-chat form prompt is posted here; it lives in its own holder, so later viewState
     * posts do not replace it.
     */
    private val notificationState: ValueLiveData<ChatWardenState> = ValueLiveData()

    private val searchText: ValueLiveData<String> = ValueLiveData()

    /**
     * Fires true when the typed debug code equals the formatted customer id.
     */
    private val isCodeMatched: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * Holds ids that buildChatList resolves through getAgent: the chat's agent ids from
     * loadChatInfo and agent ids added by onChatChanged.
     */
    private val selectedMessageIds: MutableSet<Int> = mutableSetOf()

    // Debug code: the customer id padded to four digits with leading nines
    private val debugCode = StringBuilder()

    /**
     * -1 while no chat exists; any change should go through setChatId so the sender follows it.
     */
    private var chatId: Int = -1
    /**
     * Captured once at construction, so isEnabledOnStart keeps this value even if
     * repository.isChatEnabled changes later.
     */
    private val enabledOnStart = repository.isChatEnabled
    /**
     * Stays true until switchChat gets a non-negative id or onChatCreated reports the server's
     * chat.
     */
    private var isNewChat = true

    /**
     * At this point isNewChat is still true, so initChat registers the socket listener without
     * connecting; detachListeners undoes both registrations.
     */
    init {
        messagesSender.addListener(this@ChatViewModel)
        initChat()
    }

    /**
     * Does nothing while logged out; updateUser calls it again after a user is saved, which adds
     * the socket listener once more.
     */
    fun initChat() {
        if (repository.isLoggedIn) {
            registerSocketListener()
            launch {
                setUnreadCount(repository.getUnreadCount())
                isLoading.value = getCurrentChat() != null
            }
        }
    }

    /**
     * A new chat has no id yet, so there is no text to fetch.
     */
    fun loadSearchText() {
        if (isNewChat) return
        launch {
            searchText.value = repository.fetchText(chatId)
        }
    }

    fun initViews() {}

    fun onTabSelected(position: Int) {}

    /**
     * The listener is always added, but the socket is connected only for an existing chat; a new
     * chat connects later from updateUser.
     */
    fun registerSocketListener() {
        repository.socketRepository.addListener(this@ChatViewModel)
        if (!isNewChat) {
            repository.connectSocket()
        }
    }

    /**
     * Accepts chatId 0, unlike isCurrentChat; repository errors are printed and dropped.
     */
    fun markChatRead() {
        if (chatId >= 0 && repository.isChatEnabled) {
            launch {
                try {
                    repository.setConversationClosed(chatId, isOnlineAtStartPublic())
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        }
    }

    /**
     * Leaves the socket repository pointed at the current chatId, which is -1 if no chat was ever
     * created.
     */
    fun detachListeners() {
        messagesSender.removeListener(this@ChatViewModel)
        repository.socketRepository.let {
            it.removeListener(this@ChatViewModel)
            it.setChatId(chatId)
        }
    }

    fun isNewChat(): Boolean {
        return isNewChat
    }

    override fun getChatId(): Int {
        return chatId
    }

    fun getChatInfoLiveData(): ValueLiveData<ChatInfo> {
        return chatInfo
    }

    fun getViewStateLiveData(): ValueLiveData<ChatWardenState> {
        return viewState
    }

    /**
     * Every id change also switches the sender, which retrySending relies on to flush queued
     * messages.
     */
    private fun setChatId(id: Int) {
        chatId = id
        messagesSender.switchChat(id)
    }

    fun getLoadingStateLiveData(): ValueLiveData<Boolean> {
        return isLoading
    }

    fun getMessagesStateLiveData(): SingleLiveEvent<MessageBatch> {
        return messagesState
    }

    fun getChatsLiveData(): ValueLiveData<List<AgentProfile>> {
        return chatsList
    }

    fun clearChatList() {
        chatsList.value = emptyList()
    }

    /** The list's display mode decides whether closing a chat leaves the whole screen. */
    val currentChatType get() = displayMode

    /** The widget's settings show the branding unless they disable it. */
    fun isBrandingEnabled(): Boolean =
        repository.settingsRepository.getItemAt(repository.applicationInfo?.id ?: -1)?.isBusy() ?: true

    /** Clicks are tracked for a chat opened by an automatic or manual message. */
    fun isUrlTrackingEnabled(): Boolean = messageListener != null

    /** How many messages the screen holds; the next page is loaded from there. */
    fun setLoadedMessagesCount(count: Int) {
        loadedMessagesCount = count
    }

    fun canEndChat(): Boolean = !isNewChat && isChatAvailable()

    /**
     * Failures are only logged; no view state changes here.
     */
    fun endChat() {
        launch {
            try {
                repository.finish(chatId)
            } catch (error: Exception) {
                Logger.error("HCLog", "Can't end chat: ${error.message}")
            }
        }
    }

    /** Sends the messages that are still waiting in the chat's queue. */
    fun retrySending() {
        messagesSender.switchChat(chatId)
    }

    /**
     * The callback runs only on success, so a failed load leaves the caller without any answer.
     */
    fun loadArticle(id: Int, callback: (ChatMessage.Article) -> Unit) {
        launch {
            try {
                val article = repository.remoteRepository.getKbArticle(id)
                callback(ChatMessage.Article(article.id, article.title))
            } catch (error: Exception) {
                Logger.error("HCLog", "Can't load article: ${error.message}")
            }
        }
    }

    fun getSelectedChat(): AgentProfile? {
        return selectedChat
    }

    fun getDeletedMessageIds(): ValueLiveData<List<Int>> {
        return deletedMessageIds
    }

    /**
     * Posted with postValue, so these two can be called from the coroutine or socket threads.
     */
    private fun resetPendingState() {
        if (isPendingStateShown) {
            viewState.postValue(ChatWardenState.ProcessingFinished)
            isPendingStateShown = false
        }
    }

    private fun showPendingState() {
        if (!isPendingStateShown && canShowPendingState()) {
            viewState.postValue(ChatWardenState.ProcessingStarted)
            isPendingStateShown = true
        }
    }

    /**
     * The pending state needs both the repository setting and a connected socket.
     */
    private fun canShowPendingState(): Boolean {
        return repository.isPendingStateEnabled() && repository.socketRepository.isSocketConnected()
    }

    /**
     * InputOnly is posted after the connection state, so it is the later of the two values.
     */
    fun setSearchQuery(value: String?) {
        searchQuery = value
        preChatHelper.setDepartmentValue(value)

        updateViewStateForConnection()
        viewState.postValue(ChatWardenState.InputOnly)
    }

    /**
     * Reloads the first page only for an existing, logged-in chat whose socket is neither
     * connected nor starting, so the repository supplies what the socket could not.
     */
    fun checkConnectionAndSync() {
        val isDisconnected = !repository.socketRepository.isConnected()
        val notRunning = !repository.socketRepository.isRunning()
        val loggedIn = repository.isLoggedIn
        if (isDisconnected && notRunning && loggedIn && !isNewChat) {
            loadMessagesPage(0)
        }
    }

    /**
     * Errors are printed and dropped.
     */
    fun syncChat() {
        launch {
            try {
                repository.syncChat(chatId)
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    fun updateChatNote(note: String?) {
        if (isNewChat) return
        // Runs on Dispatchers.IO without a catch block around the repository call.
        launch(Dispatchers.IO) {
            repository.updateUserToken(chatId, note)
        }
    }

    /**
     * StateUpdated is posted only after markDialogStatus returns without throwing.
     */
    fun updateChatState(value: Int) {
        launch {
            try {
                repository.markDialogStatus(chatId, value)
                viewState.postValue(ChatWardenState.StateUpdated)
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    /**
     * A null count is published as 0.
     */
    fun setUnreadCount(value: Int?) {
        unreadCount.postValue(value ?: 0)
    }

    //region Choosing chat
    fun switchChat(chosenChatId: Int, isOnline: Boolean) {
        isNewChat = chosenChatId < 0
        if (isNewChat) {
            setChatId(-1)
        }

        refreshChatList()
        preChatHelper.updateFields(repository.preChatFields, repository.currentUser)

        repository.socketRepository.setChatId(chatId)
        if (isNewChat) {
            if (shouldShowPreChat()) {
                if (!isWarningShown) {
                    notificationState.postValue(ChatWardenState.ShowPreChatForm)
                    isWarningShown = true
                }
            } else {
                viewState.postValue(ChatWardenState.InputOnly)
            }
        } else {
            updateViewStateForConnection()
            applyChatSwitch(chosenChatId, isOnline)
        }
    }
    //endregion Choosing chat

    fun setSelectedMessageIds(ids: Set<Int>?) {
        selectedMessageIds.clear()
        if (ids != null) {
            selectedMessageIds.addAll(ids)
        }
    }

    //region Chat actions
    fun markChatUnread(text: String?) {
        if (isNewChat || repository.isGdprRequired) return
        val agent = currentChat ?: return
        repository.socketRepository.markDialogStatus(
            chatId,
            agent.getCountryCode(),
            agent.getCountryName(),
            agent.getAvatar(),
            text
        )
    }

    /**
     * Pages are 20 messages long; offset 0 fills messagesResult and later offsets fill
     * olderMessagesResult. A call made while a page is loading is dropped, not queued.
     */
    fun loadMessagesPage(offset: Int) {
        if (isNewChat || isLoadingMore) return
        isLoadingMore = true

        loadMessagesPageRaw(chatId, 20, offset, null) { _, messages ->
            if (offset == 0) {
                if (isOnlineAtStartPublic()) {
                    val source = messages.firstOrNull()?.messageSource
                    if (source != null) {
                        // The old handler is stopped before it is replaced, so two handlers never
                        // run side by side from this path.
                        messageListener?.stop()
                        messageListener = MessageSourceHandler(repository, source, this)
                        messageListener?.start()
                    }
                }
                markChatRead()
            }
        }
    }

    /**
     * Reports socket connection, not any agent's own presence.
     */
    fun isAgentOnline(): Boolean {
        return repository.socketRepository.isSocketConnected()
    }

    fun isChatAvailable(): Boolean {
        return repository.isChatEnabled
    }

    fun isEnabledOnStart(): Boolean {
        return enabledOnStart
    }

    fun getUser(): HCUser? {
        return repository.currentUser
    }

    /**
     * Does nothing when no message source handler is running.
     */
    fun applyMessageAction(action: ChatMessage.Label.Type?, messageId: Int?) {
        messageListener?.apply(action, messageId)
    }
    //endregion Chat actions

    //region Socket listeners
    override fun onMessageReceived(message: ChatMessage) {
        handleNewMessage(message)
    }

    /**
     * A rating request is not shown as a message; it only schedules the rating screen. Any message
     * with an agent ends the pending state, and one sent by an agent marks the chat read.
     */
    private fun handleNewMessage(message: ChatMessage) {
        launch {
            if (message.chatId != chatId) return@launch
            val item = messageMappers.messageItemMapper.map(message)
            if (message.type == "request_rating") {
                showRatingDelayed()
                return@launch
            }
            showMessageDetails(item)
            messagesState.postValue(MessageBatch.MessageList(listOf(item)))
            if (message.agent != null) {
                resetPendingState()
            }
            if (message.isAgentSender) {
                markChatRead()
            }
        }
    }

    /**
     * Null messages and messages for other chats are ignored.
     */
    override fun onMessageUpdated(message: ChatMessage?) {
        launch {
            if (message == null) return@launch
            if (message.chatId != chatId) return@launch
            val mapper = messageMappers.messageItemMapper
            messagesState.postValue(MessageBatch.SingleMessage(mapper.map(message)))
        }
    }

    /**
     * Messages for other chats are dropped, and nothing is posted if none remain.
     */
    override fun onMessagesReceived(data: List<ChatMessage>) {
        launch {
            val chatMessages = data.filter { it.chatId == chatId }
            if (chatMessages.isEmpty()) return@launch
            val mapper = messageMappers.messageItemMapper
            val messages = chatMessages.map { mapper.map(it) }
            messagesState.postValue(MessageBatch.MessageList(messages))
        }
    }

    /**
     * The parameter shadows the field, so the comparison uses this.chatId.
     */
    override fun onMessagesDeletedList(chatId: Int, messagesIds: List<Int>) {
        if (chatId != this.chatId) return
        deletedMessageIds.postValue(messagesIds)
    }

    override fun onChatDeleted(deleted: ChatData) {
        if (deleted.chatId != chatId) return
        viewState.postValue(ChatWardenState.CloseChat)
    }

    /**
     * For an online-at-start chat, the old id is sent in a removeChat event and its source handler
     * stops before the server's id takes over. The selected chat is set twice; the second value,
     * from chatData.agentId, wins and is null when that id is absent.
     */
    override fun onChatCreated(chatData: ChatData) {
        launch {
            if (isOnlineAtStartPublic()) {
                val previousChatId = chatId
                setChatId(chatData.chatId)
                repository.sendSocketEvent("removeChat", previousChatId)
                messageListener?.stop()
                isOnlineAtStart = false
            }
            setChatId(chatData.chatId)
            setChatInfo(MessageItemProcessor(repository, messageMappers.messageItemMapper).process(chatData))
            setSelectedChat(getChatInfo()?.getAgent()?.let { getAgent(it) })
            repository.socketRepository.setChatId(chatData.chatId)
            chatInfo.value = getChatInfo()
            // isNewChat turns false only after the new id and chat info are in place.
            isNewChat = false
            repository.socketRepository.markDialogRead(chatId)
            viewState.postValue(ChatWardenState.ChatCreated(chatData.chatId))
            setSelectedChat(chatData.agentId?.let { getAgent(it) })
            updateChatList(chatData.communicatedAgents?.toSet())
        }
    }

    override fun onTyping(typingItem: TypingData) {
        launch {
            userStatus.postValue(AgentStatus(AgentStatus.AgentState.SOMEONE_TYPING, typingItem.agentId?.let { getAgent(it) }))
        }
    }

    /**
     * A change for another chat, or one the mapper cannot transform, is ignored.
     */
    override fun onMessageChanged(changed: MessageSocketEdit) {
        launch {
            val mapper = messageMappers.messageSocketEditItemMapper
            if (changed.chat != chatId) return@launch
            val message = mapper.transform(changed) ?: return@launch
            messagesState.postValue(MessageBatch.SingleMessage(messageMappers.messageItemMapper.map(message)))
        }
    }

    /**
     * The posted message carries only the id and the isDeleted flag.
     */
    override fun onMessageDeleted(deleted: MessageDeletedEvent) {
        if (deleted.chatId != chatId) return
        val message = ChatMessage2().apply {
            id = deleted.id
            isDeleted = true
        }
        messagesState.postValue(MessageBatch.MessageWrapper(message))
    }

    /**
     * A null online flag counts as offline; these events are not filtered by chat.
     */
    override fun onUserChanged(userChangedData: UserChanged) {
        val status = if (userChangedData.online == true) {
            AgentStatus(AgentStatus.AgentState.ONLINE, getAgent(userChangedData.id))
        } else {
            AgentStatus(AgentStatus.AgentState.OFFLINE, getAgent(userChangedData.id))
        }
        userStatus.postValue(status)
    }

    /**
     * isCurrentChat rejects every id while chatId is not positive. Without a status the chat info
     * is not posted again; a null archived flag keeps the old value.
     */
    override fun onChatChanged(changed: ChatChangedData) {
        if (!isCurrentChat(changed.chatId)) return
        if (changed.status != null) {
            chatInfo.postValue(chatDetails?.apply {
                status = changed.status
                isArchived = changed.archived ?: isArchived
            })
        }
        changed.agentId?.let { selectedMessageIds.add(it) }
        updateChatList(selectedMessageIds)
    }

    // Unread count updates are debounced
    override fun onUnreadCountChanged(data: UnreadCountUpdate) {
        mainHandler.removeCallbacks(timeoutTask)
        timeoutTask.chatId = data.unreadCount
        mainHandler.postDelayed(timeoutTask, TIMEOUT_MS)
    }

    override fun onListenerRemoved() {
        messageListener = null
    }
    //endregion Socket listeners

    //region Error handling
    override fun onChatError(chatId: Int, messageCode: String) {
        // Errors for other chats are ignored.
        if (chatId != this.chatId) return
        viewState.postValue(ChatWardenState.Error(messageCode))
    }
    //endregion Error handling

    //region App Setup
    override fun onSettingsChanged(settings: ChatSettingsSource) {
        // A shown rating screen is not replaced by a connection state.
        if (viewState.value is ChatWardenState.ShowRating) return
        updateViewStateForConnection()
    }
    //endregion App Setup

    //region Helpers
    private fun updateViewStateForConnection() {
        if (repository.socketRepository.isSocketConnected()) {
            viewState.postValue(ChatWardenState.TeamOnline)
        } else {
            viewState.postValue(ChatWardenState.TeamOffline)
        }
    }

    /**
     * The form needs a department picker, a new chat, a known user and a verified customer, all at
     * once.
     */
    private fun shouldShowPreChat(): Boolean {
        return preChatHelper.isDepartmentPickerPresent &&
            isNewChat && repository.currentUser != null &&
            repository.isCustomerVerified
    }

    /**
     * A new chat first gets an empty successful first page. If the pre-chat checks fail, the
     * upload result, file name and file data are parked under a fresh UUID for updateUser.
     * Otherwise the text and the file are sent separately, so both go out when both are given.
     */
    fun sendMessageWithAttachment(
        uploadResult: String?,
        videoSourceUrl: String?,
        fileName: String?,
        messageData: FileAttachment?
    ) {
        val isMessagePrepared = checkPreChatRequirements()

        if (isNewChat) {
            setMessagesLoadState(true, Resource.Success(emptyList()))
        }

        if (!isMessagePrepared) {
            val uuid = UUID.randomUUID().toString()
            delayedMessageUuid = uuid
            messagesSender.putUploadResult(
                uuid,
                uploadResult,
                fileName,
                messageData
            )
            return
        }

        if (isMessagePrepared && isNewChat) {
            showPendingState()
        }

        // Only a new chat's message opens a chat (the sender's isPrivate); the others go to the chat on screen.
        uploadResult?.let {
            messagesSender.sendTextMessage(
                chatId,
                it,
                fileName,
                videoSourceUrl,
                isNewChat,
                isOnlineAtStart
            )
            getSelectedChatDetails()
        }
        messageData?.let { messagesSender.sendFile(chatId, it, isRead = isOnlineAtStart) }
    }

    /**
     * An existing chat always passes. When a form is required, the first call posts it and returns
     * false, and later calls pass because isWarningShown is set. Without a form but with no user,
     * a user is created and false is returned.
     */
    private fun checkPreChatRequirements(): Boolean {
        if (!isNewChat) return true
        if (preChatHelper.requiresDepartmentOrConsent()) {
            if (!isWarningShown) {
                notificationState.postValue(ChatWardenState.ShowPreChatForm)
                isWarningShown = true
                return false
            }
        } else if (repository.currentUser == null) {
            updateUser()
            return false
        }
        return true
    }
    //endregion Helpers

    //region Pre-chat
    fun updateUser(user: HCUser? = null, uploadResult: String? = null) {
        val oldUser = repository.currentUser
        val newUser = if (user == null || oldUser == null) {
            user
        } else {
            oldUser.merge(user) ?: user
        }

        launch {
            try {
                val userData = loadUserInfo(newUser).data
                val updatedUser = repository.updateUser(userData, false)
                if (updatedUser != null) {
                    initChat()
                    repository.connectSocket()
                    messagesSender.sendUploadedResult(
                        chatId,
                        UUID.fromString(delayedMessageUuid),
                        uploadResult,
                        repository.socketRepository.isSocketConnected()
                    )
                    showPendingState()
                }
            } catch (error: Exception) {
                Logger.error("HCLog", "Can't update or create user: ${error.message}")
                error.printStackTrace()
            }
        }
    }
    //endregion Pre-chat

    //region Load chat info
    private fun setOnlineStatus(isOnline: Boolean) {
        userStatus.value = if (isOnline) {
            AgentStatus(AgentStatus.AgentState.ONLINE)
        } else {
            AgentStatus(AgentStatus.AgentState.OFFLINE)
        }
    }

    /**
     * Runs at most until chat info is set, and never for a new chat or an online-at-start chat.
     */
    private fun loadChatInfo(id: Int) {
        if (chatInfo.value == null && !isNewChat && !isOnlineAtStart) {
            launch {
                try {
                    val info = repository.loadChatHistory(id, isOnlineAtStartPublic())
                    setChatInfo(info)
                    setSelectedChat(getChatInfo()?.getAgent()?.let { getAgent(it) })
                    setSelectedMessageIds(info.getAgentIds())
                    setOnlineStatus(getChatInfo()?.isOnline == true)
                    chatInfo.value = getChatInfo()
                    updateChatList(info.getAgentIds().toSet())
                } catch (error: Exception) {
                    // Failures are ignored, the chat info stays empty
                }
            }
        }
    }

    fun setChatInfo(chatInfo: ChatInfo?) {
        this.chatDetails = chatInfo
    }

    fun getChatInfo(): ChatInfo? {
        return this.chatDetails
    }

    /**
     * The callback always runs, with empty Details when the lookup fails.
     */
    fun loadMessageDetails(messageId: Int, callback: (ChatMessage2.Details) -> Unit) {
        launch {
            try {
                callback(repository.getMessageItemMapper(messageId))
            } catch (ex: Exception) {
                callback(ChatMessage2.Details())
            }
        }
    }

    fun getAgent(id: Int): AgentProfile? = repository.getCustomerById(id)

    fun setCurrentChat(agent: AgentProfile?) {
        currentChat = agent
    }

    fun setSelectedChat(agent: AgentProfile?) {
        selectedChat = agent
    }
    //endregion Load chat info

    //region Messages
    private fun applyChatSwitch(newChatId: Int, isOnline: Boolean) {
        repository.socketRepository.setChatId(newChatId)
        setChatId(newChatId)
        isOnlineAtStart = isOnline
        repository.socketRepository.markDialogRead(chatId)
        if (isOnline) {
            viewState.value = ChatWardenState.OnlineChat
        }

        loadChatInfo(newChatId)
    }

    /**
     * Requires a positive id, so with chatId at -1 every value gives false.
     */
    fun isCurrentChat(value: Int): Boolean {
        return chatId > 0 && value == chatId
    }

    /**
     * Posts Loading, then either schedules the rating screen or, for the first page, shows the
     * first message's options. The callback runs before Success, and request_rating messages are
     * filtered from the published list. Fatal errors remove the chat and close it. The finally
     * block frees the page lock on every path.
     */
    private fun loadMessagesPageRaw(
        chatId: Int,
        maxResults: Int,
        offset: Int,
        parentId: Long?,
        callback: (Int, List<ChatMessage2>) -> Unit
    ) {
        val isMain = offset == 0
        launch {
            try {
                setMessagesLoadState(isMain, Resource.Loading("messages"))
                try {
                    val result = repository.loadMessageHistory(chatId, maxResults, offset, parentId, isOnlineAtStartPublic())
                    val messages = result.messages
                    if (isRatingNeeded(result)) {
                        showRatingDelayed()
                    } else if (isMain) {
                        showMessageDetails(messages.firstOrNull())
                    }

                    callback(offset, messages)

                    setMessagesLoadState(
                        isMain,
                        Resource.Success(messages.filter { it.type != "request_rating" }, "messages")
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    if (!ErrorClassifier.isFatal(ex)) {
                        setMessagesLoadState(isMain, Resource.Error("messages", ex.localizedMessage))
                    } else {
                        repository.removeMessage(chatId)
                        viewState.postValue(ChatWardenState.CloseChat)
                    }
                }
            } finally {
                isLoadingMore = false
            }
        }
    }

    /**
     * The agent id is converted to Int before lookup; without parameters, any shown options are
     * cleared.
     */
    private fun showMessageDetails(data: ChatMessage2?) {
        if (data?.parameters != null) {
            val parameters = data.parameters!!
            val agentId = data.agent
            showOptions(parameters, if (agentId == null) null else getAgent(agentId.toInt()))
        } else {
            viewState.value = ChatWardenState.ClearParameters
        }
    }

    private fun setMessagesLoadState(isMain: Boolean, result: Resource<List<ChatMessage2>>) {
        if (isMain) {
            messagesResult.value = result
        } else {
            olderMessagesResult.value = result
        }
    }

    private fun showOptions(parameters: MessageParameters, agent: AgentProfile?) {
        viewState.value = ChatWardenState.ShowOptions(parameters, agent)
    }

    /**
     * The option's value becomes the option id and the label doubles as the reply text; afterwards
     * the repository is told a message was sent and the options are cleared.
     */
    fun sendMessage(
        parameters: MessageParameters,
        replyOn: ChatMessage.Option? = null,
        label: String? = null,
        value: String? = null
    ) {
        messagesSender.sendWorkflowReply(chatId, dataCollection = ChatMessage2.DataCollection(label, value), optionId = replyOn?.value, reply = label)
        getSelectedChatDetails()
        viewState.value = ChatWardenState.ClearParameters
    }

    /** The customer's answer to the bot's input request: an option, or a typed or picked value. */
    fun sendBotAnswer(
        parameters: ChatMessage.InputParameters,
        option: ChatMessage.Option? = null,
        value: String? = null,
        text: String? = null
    ) {
        // The label is the typed text, else the option text; the value is the given value, else
        // the option value, else the text. For an option with text Yes and value 1 and nothing
        // typed, label is Yes and value is 1.
        sendMessage(MessageParameters(dataType = parameters.type.name), option, text ?: option?.text, value ?: option?.value ?: text)
    }

    /** Outgoing messages carry no tag of their own. */
    fun getMessageTag(): String? = null

    /**
     * Only notifies the repository that a message was sent in this chat.
     */
    private fun getSelectedChatDetails() {
        launch {
            repository.notifyMessageSent(chatId)
        }
    }

    fun isOnlineAtStartPublic(): Boolean {
        return isOnlineAtStart
    }

    /**
     * A null url yields an error model at once, without calling the video service.
     */
    fun loadVideoPreview(url: String?, callback: (VideoPreviewModel) -> Unit) {
        if (url == null) {
            callback(VideoPreviewModel.errorModel(url))
            return
        }
        videoService.loadVideoPreview(
            url,
            { videoPreviewModel: VideoPreviewModel -> callback(videoPreviewModel) }
        )
    }

    fun getMessagesResult(): SingleLiveEvent<Resource<List<ChatMessage2>>> {
        return messagesResult
    }

    fun getOlderMessagesResult(): SingleLiveEvent<Resource<List<ChatMessage2>>> {
        return olderMessagesResult
    }
    //endregion Messages

    fun getUnreadCountLiveData(): ValueLiveData<Int> {
        return unreadCount
    }

    fun getCurrentChat(): AgentProfile? {
        return currentChat
    }

    fun getSearchText(): String? {
        return searchQuery
    }

    //region Debug Menu
    fun setDebugCodeValue(value: String) {
        val code = debugCode.append(value).toString()
        val customerId = repository.currentUserId

        val codeValue = formatDebugCode(customerId)
        if (code == codeValue) {
            isCodeMatched.value = true
        } else if (!codeValue.startsWith(code)) {
            debugCode.clear()
        }
        if (code.length == codeValue.length) {
            debugCode.clear()
        }
    }

    /**
     * A null id gives 0000, and ids of four or more digits, such as 12345, are used unchanged.
     */
    private fun formatDebugCode(userId: Int?): String {
        if (userId == null) return "0000"
        val id = userId.toString()
        if (id.length >= 4) return id
        val codeBuilder = StringBuilder()
        repeat(4 - id.length) { codeBuilder.append("9") }
        return codeBuilder.append(id).toString()
    }

    fun getUserStatusLiveData(): ValueLiveData<AgentStatus> {
        return userStatus
    }

    fun getNotificationLiveData(): ValueLiveData<ChatWardenState> {
        return notificationState
    }

    fun getSearchTextLiveData(): ValueLiveData<String> {
        return searchText
    }

    fun getCodeMatchLiveData(): SingleLiveEvent<Boolean> {
        return isCodeMatched
    }
    //endregion Debug Menu

    private fun isRatingNeeded(page: MessageBatch2): Boolean {
        val chat = getChatInfoLiveData().value ?: return false
        return repository.isRatingEnabled && !page.hasMore &&
            chat.rating == null && chat.state == 5
    }

    /**
     * Creates a new main-thread Handler for every call and posts ShowRating 500 ms later.
     */
    private fun showRatingDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({ viewState.postValue(ChatWardenState.ShowRating) }, 500L)
    }

    /**
     * A new chat passes an empty set, so buildChatList falls back to every enabled, visible
     * customer.
     */
    fun refreshChatList() {
        chatsList.setValue(buildChatList(if (isNewChat) emptySet() else selectedMessageIds))
    }

    private fun updateChatList(ids: Set<Int>?) {
        chatsList.postValue(buildChatList(ids))
    }

    /**
     * Ids with no known agent are skipped, and the order follows the set's iteration order.
     */
    private fun buildChatList(ids: Set<Int>?): List<AgentProfile> {
        if (ids.isNullOrEmpty()) {
            return repository.customers.filter { !it.isDisabled() && it.isVisible() }
        }
        val value = mutableListOf<AgentProfile>()
        ids.forEach { agentId ->
            val agent = getAgent(agentId) ?: return@forEach
            value.add(agent)
        }
        return value
    }

    companion object {
        /**
         * Delay before an unread count update is published.
         */
        private const val TIMEOUT_MS = 2000L
    }
}
