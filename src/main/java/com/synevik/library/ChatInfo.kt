package com.synevik.library

/**
 * One chat as the chats list and the chat screen see it: its last message, agents, unread state,
 * draft, status and settings.
 */
class ChatInfo() {

    var id: Int = 0

    /** The same id under the name the settings and socket code use. */
    var chatId: Int
        get() = id
        set(value) {
            id = value
        }

    var lastActivity: Long = 0L
    var lastMessage: ChatMessage? = null
    var agents: MutableSet<Int> = LinkedHashSet()
    var unreadCount: Int = 0
    var isRead: Boolean = true
    var hasUnread: Boolean = false
    var isBroadcast: Boolean = false
    var draftText: String? = null
    var isOnline: Boolean = false
    var isBotLocked: Boolean = false
    var isArchived: Boolean = false
    var status: Int? = null
    var rating: Int? = null
    var state: Int = 0

    var agentLimitation: Int? = null
    var departmentId: Int? = null
    var chatFeaturesList: MutableSet<ChatFeature> = mutableSetOf()
    var chatTranslationEnabled: Boolean = false
    var enableBuiltInFileDownloader: Boolean = false

    /** The agent shown for the chat: the one who wrote last. */
    val userId: Int?
        get() = agents.lastOrNull()

    constructor(
        id: Int,
        unixDate: Long,
        last: ChatMessage?,
        agents: MutableSet<Int>,
        unreadCount: Int,
        isBroadcast: Boolean,
    ) : this() {
        this.id = id
        this.lastActivity = unixDate
        this.lastMessage = last
        this.agents = agents
        this.unreadCount = unreadCount
        this.isRead = unreadCount == 0
        this.hasUnread = unreadCount != 0
        this.isBroadcast = isBroadcast
    }

    constructor(
        agentLimitation: Int?,
        chatId: Int,
        departmentId: Int?,
        chatFeaturesList: MutableSet<ChatFeature>,
        chatTranslationEnabled: Boolean,
        enableBuiltInFileDownloader: Boolean,
    ) : this() {
        this.agentLimitation = agentLimitation
        this.id = chatId
        this.departmentId = departmentId
        this.chatFeaturesList = chatFeaturesList
        this.chatTranslationEnabled = chatTranslationEnabled
        this.enableBuiltInFileDownloader = enableBuiltInFileDownloader
    }

    fun getAgent(): Int? = userId

    fun getAgentIds(): Set<Int> = agents

    /** A new message becomes the last one; an unread agent message adds to the unread count. */
    fun addMessage(message: ChatMessage) {
        lastMessage = message
        val time = (message as? ChatMessage2)?.timestamp ?: message.createdAt.time
        if (time > lastActivity) lastActivity = time
        message.agent?.let { agents.add(it) }
        if (!message.isRead && message.isAgentSender) {
            unreadCount++
            isRead = false
            hasUnread = true
        }
    }

    /** The newer update wins field by field; agents add up and the later last message stays. */
    fun merge(other: ChatInfo): ChatInfo {
        val merged = ChatInfo()
        val newer = if (other.lastActivity >= lastActivity) other else this
        merged.id = id
        merged.lastActivity = lastActivity.coerceAtLeast(other.lastActivity)
        merged.lastMessage = newer.lastMessage ?: other.lastMessage ?: lastMessage
        merged.agents = LinkedHashSet(agents).apply { addAll(other.agents) }
        merged.unreadCount = other.unreadCount
        merged.isRead = other.isRead
        merged.hasUnread = other.hasUnread
        merged.isBroadcast = isBroadcast || other.isBroadcast
        merged.draftText = other.draftText ?: draftText
        merged.isOnline = other.isOnline
        merged.isBotLocked = other.isBotLocked
        merged.isArchived = other.isArchived
        merged.status = other.status ?: status
        merged.rating = other.rating ?: rating
        merged.state = other.state
        merged.agentLimitation = other.agentLimitation ?: agentLimitation
        merged.departmentId = other.departmentId ?: departmentId
        merged.chatFeaturesList = other.chatFeaturesList
        merged.chatTranslationEnabled = other.chatTranslationEnabled
        merged.enableBuiltInFileDownloader = other.enableBuiltInFileDownloader
        return merged
    }
}
