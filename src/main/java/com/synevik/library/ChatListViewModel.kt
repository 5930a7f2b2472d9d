/*
 * Keeps a paged chat list for a screen and updates it from socket events. Loads go through
 * requestChats and loadChats, which drop overlapping requests and publish Loading, Success or
 * Error to refreshResult at offset 0 and to loadMoreResult otherwise. Socket callbacks turn chats,
 * messages and settings into ChatInfo objects for a ChatDispatcher, whose listener posts
 * chatEvents and looks chats up in the shared chats list. Online changes trigger a debounced
 * scroll-to-top.
 */
package com.synevik.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.synevik.library.repository.socket.SocketRepository
import kotlinx.coroutines.launch

internal class ChatListViewModel(
    context: Context,
    repository: ChatSessionManager,
    private val mappers: MessageMappers,
) : BaseChatViewModel(context, repository), SocketRepository.Listener {

    /**
     * Only limit, offset, lastId and search reach loadMessages; offset 0 marks a refresh that
     * replaces the list.
     */
    class PageParams(
        var limit: Int = 20,
        var offset: Int = 0,
        var lastId: Int = -1,
        var search: String? = null,
        orderBy: String = "unread",
        assignedToMe: Boolean = false
    )

    /**
     * Set from the unread count of a first page, then replaced by the count in each
     * ChatCountChanged event.
     */
    var chatsTotal = 0
        private set
    /**
     * One shared instance whose offset reloadChats and setChatFilter change in place.
     */
    private var pageParams = PageParams()
    /**
     * While true, requestChats ignores calls until the finally block in loadChats clears it.
     */
    private var chatsLoading = false

    /**
     * Holds the pages loaded since the last refresh plus chats the dispatcher added, and backs
     * loadChat lookups.
     */
    private val chats = arrayListOf<ChatInfo>()

    val loadMoreResult = SingleLiveEvent<Resource<List<ChatInfo>>>()
    val refreshResult = SingleLiveEvent<Resource<List<ChatInfo>>>()
    val scrollToTopEvent = SingleLiveEvent<Boolean>()
    /**
     * Pairs an action code with a chat: 2 added, 1 updated, 0 removed.
     */
    val chatEvents = ValueLiveData<Pair<Int, ChatInfo>>()
    private val onlineStates = mutableMapOf<Int, Boolean>()
    private val chatAdapter = ChatDispatcher(createChatListener())
    val currentUser = repository.currentUser

    val connectionState
        get() = repository.loadingState

    val chatToken
        get() = repository.cachedUserToken

    private val debouncer = Debouncer(runnable = Runnable {
        scrollToTopEvent.postValue(true)
    })

    init {
        repository.socketRepository.addListener(this)
        repository.customers.forEach {
            onlineStates[it.getServerId()] = it.isOnline()
        }
    }

    fun reloadIfNotConnected() {
        if (!repository.socketRepository.isSocketConnected() &&
            !repository.socketRepository.isSocketConnecting()) {
            reloadChats()
        }
    }

    override fun onCleared() {
        super.onCleared()
        repository.socketRepository.removeListener(this)
    }

    /**
     * Without a user it reports an empty successful refresh and sends no request.
     */
    fun reloadChats() {
        if (repository.currentUser == null) {
            this.refreshResult.postValue(Resource.Success(emptyList()))
            return
        }
        pageParams.offset = 0
        requestChats(pageParams)
    }

    override fun onChatCreated(new: ChatData) {
        launch {
            chatAdapter.onChatReceived(
                MessageItemProcessor(
                    repository,
                    mappers.messageItemMapper
                ).process(new)
            )
        }
    }

    /**
     * An offset of 0 counts as a refresh, like reloadChats; any other offset appends a page.
     */
    fun setChatFilter(offset: Int) {
        pageParams.offset = offset
        requestChats(pageParams)
    }

    /**
     * Built from the id and unread count only; a count of 3 gives isRead false, hasUnread true and
     * unreadCount 3, while 0 gives isRead true.
     */
    override fun onNewChatReceived(data: SUnreadMessagesCount) {
        val chatInfo = ChatInfo()
        chatInfo.chatId = data.chat
        chatInfo.isRead = data.unreadMessagesCount == 0
        chatInfo.hasUnread = data.unreadMessagesCount != 0
        chatInfo.unreadCount = data.unreadMessagesCount

        chatAdapter.onChatReceived(chatInfo)
    }

    override fun onChatCountChanged(data: ChatCountChanged) {
        chatsTotal = data.count
    }

    fun isChatOnline(chatId: Int): Boolean {
        // Unknown ids count as offline.
        return onlineStates[chatId] ?: false
    }

    /**
     * A null online value is stored as false; scroll-to-top is scheduled only when the stored
     * value changes.
     */
    override fun onUserChanged(userChangedData: UserChanged) {
        val newValue = userChangedData.online
        if (onlineStates[userChangedData.id] != newValue) {
            onlineStates[userChangedData.id] = newValue ?: false
            debouncer.schedule()
        }
    }

    override fun onSettingsChanged(changed: ChatSettingsSource) {
        launch {
            chatAdapter.onChatReceived(ChatSettingsMapper().toSettings(changed))
        }
    }

    override fun onChatDeleted(deleted: ChatData) {
        launch {
            chatAdapter.emitChat(
                MessageItemProcessor(
                    repository,
                    mappers.messageItemMapper
                ).process(deleted)
            )
        }
    }

    /**
     * The flag is checked and set before the coroutine starts, so a call made while a load runs is
     * dropped, not queued.
     */
    private fun requestChats(pageParams: PageParams) {
        if (chatsLoading) return

        chatsLoading = true

        loadChats(pageParams)
    }

    override fun onMessageReceived(message: ChatMessage) {
        launch {
            chatAdapter.onChatReceived(
                MessageMapper(mappers.messageItemMapper).loadMessage(message)
            )
        }
    }

    private fun loadChats(pageParams: PageParams) {
        // Fixed before the coroutine starts, so Loading and the final result go to the same event.
        val isRefresh = pageParams.offset == 0
        launch {
            publishResult(isRefresh, Resource.Loading("chats"))
            try {
                try {
                    val chats = repository.loadMessages(
                        pageParams.offset,
                        pageParams.limit,
                        pageParams.lastId,
                        pageParams.search
                    )
                    // A first page empties the list and the dispatcher's ids before adding new
                    // ones, so stale chats vanish on refresh.
                    if (pageParams.offset == 0) {
                        this@ChatListViewModel.chats.clear()
                        chatAdapter.clearChatIds()
                        // A page of 20 with 4 unread chats sets chatsTotal to 4.
                        chatsTotal = chats.count { it.unreadCount > 0 }
                    }
                    chatAdapter.addChatIds(chats.map { it.chatId })
                    this@ChatListViewModel.chats.addAll(chats)
                    publishResult(isRefresh, Resource.Success(chats, "chats"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    publishResult(isRefresh, Resource.Error("chats", e.localizedMessage))
                }
            } finally {
                // Runs after success or error, so later requests are not blocked.
                chatsLoading = false
            }
        }
    }

    private fun publishResult(isRefresh: Boolean, result: Resource<List<ChatInfo>>) {
        if (isRefresh) {
            refreshResult.value = result
        } else {
            loadMoreResult.value = result
        }
    }

    private fun createChatListener(): ChatDispatcher.ChatListener {
        return object : ChatDispatcher.ChatListener {
            override fun onChatAdded(chatInfo: ChatInfo) {
                chatEvents.postValue(2 to chatInfo)
                repository.setChatEnabled(true)
                // The added chat joins the list so loadChat can find it by id.
                chats.add(chatInfo)
            }

            override fun onChatUpdated(chatInfo: ChatInfo) {
                chatEvents.postValue(1 to chatInfo)
            }

            override fun onChatRemoved(chatInfo: ChatInfo) {
                chatEvents.postValue(0 to chatInfo)
            }

            /**
             * Returns null when no chat in the list has that id.
             */
            override suspend fun loadChat(chatId: Int): ChatInfo? {
                return chats.find { it.chatId == chatId }
            }

        }
    }

    /**
     * A Handler on the given looper, the main one by default, that delays and groups calls to one
     * runnable.
     */
    class Debouncer(
        looper: Looper = Looper.getMainLooper(),
        private val runnable: Runnable
    ) : Handler(looper) {

        private var callCount = 0
        private var firstCallTime = 0L

        // Posts the runnable only after five calls or once more than five seconds passed since the first call.
        fun schedule() {
            removeCallbacks(runnable)

            callCount++

            val current = System.currentTimeMillis()
            // The first call of a round starts the clock with elapsed 0.
            val elapsed = if (firstCallTime == 0L) {
                firstCallTime = current
                0L
            } else {
                current - firstCallTime
            }

            // Calls at 0, 1 and 2 seconds post nothing; a call at 6 seconds has elapsed 6000 and
            // posts the runnable to run 5 seconds later, then both counters reset.
            if (callCount >= 5 || elapsed > 5_000L) {
                postDelayed(runnable, 5_000L)
                callCount = 0
                firstCallTime = 0
            }
        }

        companion object
    }

    companion object
}
