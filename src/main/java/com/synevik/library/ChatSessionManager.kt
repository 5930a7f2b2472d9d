/*
 * Combines the remote API, several local stores and the socket into one entry point for a customer
 * chat session. Getters read session state (visitor id, token, user, options, GDPR settings) from
 * the injected stores at call time, so they always reflect the last write. Suspend methods call
 * remoteRepository, turn responses into models with mapper classes, and write results back to the
 * stores; updateUser and loadAppSettings are the main writers. A visitor counts as logged in only
 * with a non-null visitorId and an unreadCount other than -1. syncUserData and updateApplication
 * reset state; refreshSocket and connectSocket read stored ids and tokens, so they depend on the
 * stores being filled first.
 */
package com.synevik.library

import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.ui.screens.main.ChatsListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own beyond these constructor references; every property below is a getter
 * that reads one of the injected stores when it is called.
 */
internal class ChatSessionManager(
   val remoteRepository: SupportRepository, 
val domainRepository: NullableStringProperty, 
val secureRepository: ConversationStore, 
val customerRepository: ChatSessionState, 
val settingsRepository: ChatStateStore2, 
val storageRepository: EventBus, 
val advancedSettingsRepository: AdvancedStore, 
val socketRepository: SocketRepository, 
val memoryRepository: MainScreenView, 
val messageItemMapper: Logger2) : TextSource {

    val applicationInfo: InitModel?
        get() = secureRepository.attachment

    /**
     * Both conditions must hold, so a null visitorId or an unreadCount of -1 counts as logged out;
     * updateUser writes both values from the server response.
     */
    val isLoggedIn: Boolean
        get() = customerRepository.visitorId != null && customerRepository.unreadCount != -1

    val currentUserId: Int?
        get() = customerRepository.agentId

    val visitorToken: String?
        get() = customerRepository.token

    /**
     * Wraps the stored user in a new AgentProfile on each read, or returns null when no user is
     * stored.
     */
    val currentUserOrNull: AgentProfile?
        get() = customerRepository.user?.let { AgentProfile(it) }

    val currentUser: HCUser?
        get() = customerRepository.user

    val isGdprRequired: Boolean
        get() = memoryRepository.isGdprRequired()

    val cachedUserToken: String
        get() = memoryRepository.userToken

    /**
     * Falls back to HCOptions.createDefault() when no options were set, so callers never get null;
     * the default is built anew on each read.
     */
    val options: HCOptions
        get() = settingsRepository.options ?: HCOptions.createDefault()

    val preChatFields: List<FormField>
        get() {
            // Stored fields first, then the form's own fields; duplicates by key are dropped
            val elements = (memoryRepository.formFields + options.preChatFormSettings?.data?.toList().orEmpty())
                .distinctBy { it.key }
                .toMutableList()

            // Read once, so the same settings object is used both for the check and for the
            // checkbox text.
            val gdpr = gdprState
            // The GDPR checkbox is appended as the last field only when gdprState reports itself
            // enabled for the current isGdprRequired value; with no GDPR settings the list is
            // returned as is. Example: stored [name, email] and form [email, phone] give [name,
            // email, phone], plus the checkbox when enabled.
            return if (gdpr?.isEnabled(isGdprRequired) == true) {
                elements + FormField(FormField.ElementType.GDPR_CHECKBOX, true)
                    .apply {
                        text = gdpr.text
                    }
            } else elements
        }

    /**
     * Filters only the stored fields; the pre-chat form fields and the GDPR checkbox that
     * preChatFields adds are not included.
     */
    val visibleRequiredFields: List<FormField>
        get() = memoryRepository.formFields
            .filter { it.type.isTitleLike() }

    suspend fun getUnreadCount() = remoteRepository.getUnreadChatsCount()

    suspend fun getCustomersListSorted(): List<Department> {
        // With no stored application there is nothing to request, so the result is an empty list
        // rather than an error.
        val appId = applicationInfo?.id ?: return emptyList()

        return remoteRepository.getDepartments(appId)
            .let {
                DepartmentMapper().map(
                    if (isGdprRequired) it.offline
                    else it.online
                )
            }
    }

    /**
     * The socket is disconnected before the server logout and the local cleanup.
     */
    suspend fun syncUserData() {
        disconnectSocketYeah()
        runCatching {
            // The server logout is attempted only when a non-blank domain value is stored; any
            // failure is captured by runCatching, so the cleanup below still runs.
            if (!domainRepository.value.isNullOrBlank()) {
                remoteRepository.logout()
            }
        }.also {
            // Cleanup runs on the IO dispatcher whether or not logout succeeded: a stored domain
            // value is passed to setSessionId and the visitor id is reset, and memoryRepository is
            // cleared in every case.
            withContext(Dispatchers.IO) {
                domainRepository.value?.let {
                    secureRepository.setSessionId(it)
                    customerRepository.resetVisitorId()
                }
                memoryRepository.clear()
            }
            // After cleanup, a captured Throwable that is not an Exception, such as an Error, is
            // rethrown; ordinary exceptions from logout are swallowed.
            it.exceptionOrNull()?.let { exception ->
                if (exception !is Exception) throw exception
            }
        }
    }

    val loadingState
        get() = storageRepository.textChanges

    val gdprState: ChatState2?
        get() = memoryRepository.gdprSettings

    /**
     * Returns the customer held by memoryRepository, or null when it has none for this id.
     */
    fun getCustomerById(id: Int): AgentProfile? {
        memoryRepository.getCustomer(id)?.let {
            return it
        }
        return null
    }

    /**
     * Returns true when the rating was sent and stored, and false when any step throws an
     * Exception.
     */
    suspend fun checkNewMessages(messageId: Int, banned: Int) = try {
        // A missing value from findVisitorId is sent to the server as -1.
        val page = storageRepository.findVisitorId(messageId) ?: -1
        remoteRepository.rateKbArticle(messageId, banned, page)
            .data
            .let { RatingMapper().map(it) }
            .also {
                // The mapped rating is saved locally only after the server call has succeeded.
                storageRepository.saveRating(it)
            }
        true
    } catch (exception: Exception) {
        false
    }

    suspend fun updateApplication(newApplication: InitModel) {
        // When the new application equals the current one nothing is reset, so repeated calls with
        // the same value change nothing.
        if (applicationInfo == newApplication) return
        settingsRepository.reset()
        customerRepository.resetVisitorId()
        // The old application's organization goes to setSessionId before the new application
        // replaces it; moving this below the next line would pass the new organization instead.
        secureRepository.setSessionId(applicationInfo?.organization)
        secureRepository.attachment = newApplication
        // The new organization becomes the domain value that syncUserData and connectSocket read
        // later.
        domainRepository.value = newApplication.organization
    }

    /**
     * The pending state (waiting for an agent) follows the application's waiting message setting
     * (ChatWidgetState reads waiting_message under the name isChatEnabled).
     */
    fun isPendingStateEnabled(): Boolean =
        settingsRepository.getItemAt(applicationInfo?.id ?: -1)?.isChatEnabled() ?: true

    fun isShowTyping(): Boolean {
        // A non-null optionalFlag overrides the stored value.
        return optionalFlag ?: settingsRepository.isMuted
    }

    suspend fun setOptions(options: HCOptions?) {
        settingsRepository.options = options
    }

    fun clearCustomerData() {
        customerRepository.clear()
    }

    fun saveTag(tag: String) {
        customerRepository.saveTag(tag)
    }

    fun setCustomerAttributes(uid: Int, muted: Boolean) {
        customerRepository.agentId = uid
        customerRepository.isMuted = muted
    }

    fun isNotificationsEnabled(): Boolean {
        return memoryRepository.isNotificationsEnabled()
    }

    suspend fun archiveDialog(uid: Int) {
        remoteRepository.setManualMessageClicked(uid)
    }

    suspend fun unarchiveDialog(uid: Int) {
        remoteRepository.openManualMessage(uid)
    }

    /** A message's details; the server sends none beyond the message itself. */
    suspend fun getMessageItemMapper(messageId: Int): ChatMessage2.Details = ChatMessage2.Details()

    /**
     * The event flag picks the broadcast endpoint instead of the regular chat endpoint, and the
     * response data is mapped with messageItemMapper.
     */
    suspend fun loadMessageHistory(
        messageId: Int,
        axis: Int,
        counterY: Int,
        before: Long?,
        event: Boolean
    ): MessageBatch2 {
        // Without a before value the request pages by count: axis is the page size and counterY
        // the page index, so axis 20 and counterY 3 give limit 20 and offset 60. With a before
        // value only that cursor is sent and axis and counterY are ignored.
        return HashMap<String, Any>().apply {
            if (before == null) {
                put("limit", axis)
                put("offset", counterY * axis)
            } else {
                put("before", before)
            }
        }.let { requestParams ->
            (if (event) remoteRepository.getBroadcastChatMessages(messageId, requestParams)
            else remoteRepository.getChatMessages(messageId, requestParams))
            .data
        }.let {
            MessageListMapper(messageItemMapper).map(it)
        }
    }

    fun setFirstLaunch(firstLaunch: Boolean) {
        memoryRepository.setFirstLaunch(firstLaunch)
    }

    fun disconnectSocketYeah() {
        socketRepository.disconnect()
    }

    /**
     * Token and customer id are set on the socket before connect(), so the connection is opened
     * with the current credentials; a missing visitor id is sent as -1.
     */
    fun refreshSocket() {
        val state = secureRepository.state
        val subscriberId: Int = customerRepository.visitorId ?: -1

        socketRepository.setToken(state?.token)
        socketRepository.setCustomerId(subscriberId)
        socketRepository.connect()
    }

    fun connectSocket() {
        // Passes -1 as the application id when no application is stored.
        socketRepository.connectToApplication(domainRepository.value, applicationInfo?.id ?: -1)
    }

    fun sendSocketEvent(event: String, id: Int) {
        socketRepository.sendEvent(event, id)
    }

    /**
     * unreadCount, the value updateUser stores from the server response, is passed as the first
     * argument to sendCustomerEvent.
     */
    suspend fun sendRequest(request: String, requestParams: Map<String, Any>?): String {
        return remoteRepository.sendCustomerEvent(
            customerRepository.unreadCount,
            request,
            requestParams
        )
    }

    fun setPushEnabled(enabled: Boolean) {
        memoryRepository.setPushEnabled(enabled)
    }

    fun setChatEnabled(enabled: Boolean) {
        memoryRepository.setChatEnabled(enabled)
    }

    /** The customer has sent a message in the chat, so its messages count as read. */
    suspend fun notifyMessageSent(chatId: Int) {
        remoteRepository.readChat(chatId, false)
    }

    /** Fetches the chat again, so that the socket's listeners see its current state. */
    suspend fun syncChat(chatId: Int) {
        loadChatHistory(chatId, false)
    }

    /**
     * Uses the same readChat call as notifyMessageSent, but passes silent through instead of
     * false.
     */
    suspend fun setConversationClosed(cid: Int, silent: Boolean) {
        remoteRepository.readChat(cid, silent)
    }

    suspend fun syncOfflineEvents() {
        // ping is skipped while unreadCount is negative, which includes the -1 that isLoggedIn
        // treats as logged out.
        if (customerRepository.unreadCount >= 0) remoteRepository.ping()
    }

    /**
     * Applies only the non-null settings; a null field leaves the stored value unchanged.
     */
    fun applySettings(settings: ChatWidgetSettings) {
        settings.displayName?.let {
            memoryRepository.setDisplayName(it)
        }
        settings.isMuted?.let {
            settingsRepository.isMuted = it
        }
        settings.isChatAvailable?.let {
            memoryRepository.setChatAvailable(it)
        }
        settings.isAutoRefreshDisabled?.let {
            // Two flags are stored inverted: isAutoRefreshDisabled true turns auto refresh off,
            // and isInsideOperatingHours true stores outside operating hours as false.
            settingsRepository.setAutoRefresh(!it)
        }
        settings.isInsideOperatingHours?.let {
            memoryRepository.setOutsideOperatingHours(!it)
        }
    }

    suspend fun finish(item: Int) {
        remoteRepository.closeChat(chatId = item)
    }

    suspend fun loadCustomFields(s: String): List<KbListItem> {
        val items = remoteRepository.searchKbArticles(s)
        return ChatItemCollector().collectItems(items)
    }

    suspend fun loadMessages(
        application: Int,
        initiator: Int = 100,
        skipCount: Int = -1,
        answered: String? = null,
        startRow: String = "unread"
    ): List<ChatInfo> {
        val requestParams = HashMap<String, Any>().also { args ->
            args["limit"] = initiator
            // application acts as a page index here: offset is application times initiator, so
            // application 2 with the default initiator 100 gives limit 100 and offset 200.
            args["offset"] = application * initiator
            args["orderBy"] = startRow

            // searchQuery is sent only for a non-blank answered, and assignee only for a skipCount
            // above zero, so the default -1 leaves it out.
            if (!answered.isNullOrBlank())
                args["searchQuery"] = answered
            if (skipCount > 0)
                args["assignee"] = skipCount
        }

        return remoteRepository.searchChats(requestParams)
            .let {
                MessageItemListMapper(this, messageItemMapper).mapAll(it)
            }
    }

    suspend fun refreshHasChats() {
        if (!isLoggedIn) return
        // Page 0 with a limit of 1 is enough to tell whether any chat exists; the result sets the
        // chat-enabled flag.
        val chats = loadMessages(0, 1)
        setChatEnabled(chats.isNotEmpty())
    }

    suspend fun loadChatHistory(dialogId: Int, eventAll: Boolean) =
        (if (eventAll) remoteRepository.getBroadcastChat(dialogId)
        else remoteRepository.getChat(dialogId))
            .data.let {
                // The chat data is processed together with this manager and messageItemMapper;
                // eventAll selects the broadcast endpoint.
                MessageItemProcessor(this, messageItemMapper).process(it)
            }

    val chatsPageSize: ChatsListViewModel.ChatsDisplayMode
        get() = memoryRepository.displayMode

    val isChatEnabled: Boolean
        get() = optionalLimit ?: settingsRepository.isOpen

    val isVibrationEnabled: Boolean
        get() = memoryRepository.isVibrationEnabled()

    val isFileSharingEnabled: Boolean
        get() = memoryRepository.isFileSharingEnabled()

    val isRatingEnabled: Boolean
        get() = memoryRepository.isRatingEnabled()

    val isCustomerVerified: Boolean
        get() = customerRepository.isMuted

    val isSoundEnabled: Boolean
        get() = settingsRepository.isSoundEnabled

    val isChatsListEnabled: Boolean
        get() = memoryRepository.isChatsListEnabled()

    suspend fun loadDialogs(
): List<HelpCollection> {
        return HelpCollectionListMapper().map(
            remoteRepository.getKbCategories()
        )
    }

    suspend fun updateUser(body: ResultPayload, lang: Boolean): HCUser? {
        // The userId in body is bound to the value stored in customerRepository.language: when
        // none is stored, secureRepository is cleared and the new value kept; a different value
        // later throws IllegalStateException before any request is sent.
        body.userId.let { newLanguageId ->
            customerRepository.language.let {
                if (it.isNullOrBlank()) {
                    secureRepository.clear()
                    customerRepository.language = newLanguageId
                } else {
                    if (it != newLanguageId)
                        throw IllegalStateException("Forbidden to update the user_id field. Call logout first")
                }
            }
        }

        val newResponse = try {
            // An update is sent only when logged in and lang is false; otherwise the body goes to
            // registerDevice.
            if (isLoggedIn && !lang)
                remoteRepository.updateUser(
                    customerRepository.unreadCount,
                    body
                )
            else
                remoteRepository.registerDevice(
                    body
                )
        } catch (ex: Exception) {
            // On failure markAllRead is called before rethrowing, and an exception without a
            // message is replaced by one that names the body.
            customerRepository.markAllRead()
            throw if (ex.message == null) IllegalStateException("Can't update user: $body") else ex
        }

        // The first included item of type customers is the customer; its intId is copied into
        // attributes.serverId before the attributes are used.
        val customer = newResponse.included.find {
                it.type == "customers"
            }
        val payload = customer?.apply {
                attributes?.serverId = intId
            }?.attributes

        // A missing payload is only logged; the null is still stored as the user and returned.
        if (payload == null) {
            Logger.error("HCLog", "Can't update user. The userData is null")
        }

        customerRepository.user = payload
        customerRepository.language = payload?.userId
        customerRepository.unreadCount = newResponse.data.data

        // An existing visitorId is kept; only a null one is filled from the customer's intId, and
        // the resulting id, if any, is passed to setCustomerId.
        if (customerRepository.visitorId == null) {
            customerRepository.visitorId = customer?.intId
        }
        customerRepository.visitorId?.let { id ->
            storageRepository.setCustomerId(id)
        }

        // A null payload or null blocked flag stores false.
        memoryRepository.setBlocked(payload?.blocked ?: false)

        return payload
    }

    suspend fun loadAppSettings(settings: Boolean) {
        // Throws IllegalStateException when no application is stored.
        val appId = applicationInfo?.id
            ?: throw IllegalStateException("Application id not found")

        // With settings true the server is always asked; otherwise the stored item for appId is
        // used, and the server is asked only when none is stored.
        val requestFields =  (if (settings) remoteRepository.getApplication(appId)
        else settingsRepository.getItemAt(appId))
                ?: remoteRepository.getApplication(appId)

        val agentMapper = AgentMapper()
        // Agents are keyed by id; if two share an id, toMap keeps the last one.
        val getAgents = requestFields.getAgents()?.data?.values
            ?.map { it.id to agentMapper.toAgent(it) }
            ?.toMap()

        // The mapping from server values to stores is fixed here: isBusy sets auto refresh,
        // isWidgetEnabled sets isMuted, which isShowTyping reads, and isSupportAvailable sets
        // paused.
        settingsRepository.setAutoRefresh(requestFields.isBusy())
        settingsRepository.isMuted = requestFields.isWidgetEnabled()
        settingsRepository.setPaused(requestFields.isSupportAvailable())
        memoryRepository.setChatAvailable(requestFields.isChatEnabled())
        memoryRepository.setOutsideOperatingHours(
            requestFields.isOutsideOperatingHours()
        )
        val settingItem = WorkingHoursMapper()
        val applicationSettings: PreChatSettings = requestFields.getTeamStatus(true)
        val circleIndicator: PreChatSettings = requestFields.getTeamStatus(false)
        // getTeamStatus(true) feeds the online hours and getTeamStatus(false) the offline hours;
        // disabled hours are cleared, and availability is written only when at least one of the
        // two is enabled.
        if (!applicationSettings.isEnabled)
            memoryRepository.clearOnlineHours()
        else {
            memoryRepository.setOnlineHours(settingItem.map(applicationSettings.settings))
        }
        if (!circleIndicator.isEnabled)
            memoryRepository.clearOfflineHours()
        else
            memoryRepository.setOfflineHours(settingItem.map(circleIndicator.settings))
        if (applicationSettings.isEnabled
            || circleIndicator.isEnabled
            ) {
            memoryRepository.setAvailability(requestFields.availability)
        }
        memoryRepository.setOnlineHoursEnabled(applicationSettings.isEnabled)
        memoryRepository.setOfflineHoursEnabled(circleIndicator.isEnabled)
        // retryLimit of -1 means the server values decide the display mode.
        memoryRepository.displayMode =
            if (retryLimit != -1)
                // Example: a retryLimit of 5 resolves the mode from retryLimit and timeout, while
                // -1 resolves it from the server's getMaxChats and getChatLimit.
                ChatsListViewModel.ChatsDisplayMode.resolveMode(
                    retryLimit,
                    timeout
                )
            else
                ChatsListViewModel.ChatsDisplayMode.resolveMode(
                    requestFields.getMaxChats(),
                    requestFields.getChatLimit()
                )
        // Missing server values default to true for both push and first launch.
        setPushEnabled(requestFields.getIsTeamOnline() ?: true)
        setFirstLaunch(requestFields.getIsChatVisible() ?: true)
        getAgents?.let { agents ->
            memoryRepository.setAgents(agents)
        }

        // The fetched or stored item is saved under appId, so a later call with settings false can
        // skip the request.
        settingsRepository.setItemAt(appId, requestFields)

        // A missing display name is stored as an empty string.
        memoryRepository.setDisplayName(requestFields.getData()?.attributes?.displayName ?: "")
    }

    suspend fun deleteAttachment(request: Int) {
        remoteRepository.setAutoMessageClicked(request)
    }

    suspend fun resendMessage(request: Int) {
        remoteRepository.setAutoMessageReplied(request)
    }

    suspend fun markDialogStatus(messagesId: Int, chatId: Int) {
        remoteRepository.updateChatRating(messagesId, chatId)
    }

    suspend fun muteDialog(request: Int) {
        remoteRepository.setManualMessageReplied(request)
    }

    suspend fun loadDialog(request: Int) {
        remoteRepository.openAutoMessage(request)
    }

    suspend fun removeMessage(item: Int) {
        storageRepository.remove(item)
    }

    val customers: List<AgentProfile>
        get() = memoryRepository.customers

    override suspend fun fetchText(item: Int): String? {
        // Returns null when no text is stored for this item.
        return storageRepository.getText(item)?.text
    }

    suspend fun loadUserDetails(item: Int): Article {
        val detail = remoteRepository.getKbArticle(item)
        val response = storageRepository.getRating(item)

        // The locally stored rating, if any, is attached to the mapped article; with none stored
        // the rating is null.
        return ArticleDetailsMapper().map(detail).apply {
            rating = response?.value
        }
    }

    suspend fun loadArticlePreview(item: Int): ChatMessage2.ArticlePreview {
        val detail = remoteRepository.getKbArticlePreview(item)

        return ChatMessage2.ArticlePreview(
            item,
            detail.title,
            detail.preview
        )
    }

    suspend fun loadKbCategory(item: Int): HelpCollection {
        return remoteRepository.getKbCategory(item)
            .let { ArticleMapper().buildArticle(it) }
    }

    suspend fun updateUserToken(item: Int, message: String?) {
        storageRepository.saveText(item, message)
    }
}
