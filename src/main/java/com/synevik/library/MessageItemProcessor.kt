package com.synevik.library

/**
 * A server chat as the chats list's ChatInfo: last message mapped, agents, unread count, status,
 * rating and the stored draft (read from repository).
 */
internal class MessageItemProcessor(
    private val repository: TextSource,
    private val messageItemMapper: Logger2
) {
    suspend fun process(chat: ChatData): ChatInfo {
        val agents = LinkedHashSet<Int>()
        chat.communicatedAgents?.let { agents.addAll(it) }
        chat.agentId?.let { agents.add(it) }
        val unread = chat.unreadMessagesCount ?: 0
        return ChatInfo(
            id = chat.chatId,
            unixDate = (chat.lastMessageAt ?: chat.createdAt).toUnixTime(),
            last = chat.lastMessage?.let { messageItemMapper.map(it) },
            agents = agents,
            unreadCount = unread,
            isBroadcast = chat.isBroadcastChat()
        ).apply {
            status = chat.status
            rating = chat.rating
            departmentId = chat.departmentId
            isBotLocked = chat.locked ?: false
            draftText = repository.fetchText(chat.chatId)
        }
    }
}
