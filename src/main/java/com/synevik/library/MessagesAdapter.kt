/*
 * Feeds a RecyclerView with chat messages kept newest first, plus an optional loading footer as
 * the last row. Each list change builds a new list, diffs it against the current one with
 * ListDiffCallback and DiffUtil, swaps the backing list and dispatches the updates. Most paths go
 * through submitList, which re-sorts by timestamp. Binding derives each bubble's group position
 * and date header from its neighbours. getTopOffset and getBottomOffset answer
 * ItemOffsets.DecoratorListener with the spacing around each row. The neighbours of a changed
 * message are reset with refreshItemAt so their grouping is recomputed.
 */
package com.synevik.library

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

internal class MessagesAdapter(
    private val parent: ViewGroup,
    private val hasTopSpacing: Boolean,
    private val chatViewHolderFactory: MessageAdapter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemOffsets.DecoratorListener {

    /**
     * Orders by descending timestamp: messages stamped 9 and 5 sort as 9, then 5. Index 0 is
     * therefore the newest message, and higher positions hold older ones.
     */
    class MessageComparator : Comparator<ChatMessage2> {
        override fun compare(o1: ChatMessage2, o2: ChatMessage2) = compareValues(o2.timestamp, o1.timestamp)
    }

    /**
     * Backing list, exposed as messages. Because messages is this same object and not a snapshot,
     * clearing it also empties any diff callback that was given messages.
     */
    private val data = mutableListOf<ChatMessage2>()

    val messages: List<ChatMessage2>
        get() = data

    /**
     * The footer occupies position messages.size, one past the last message, and getItemCount
     * counts it.
     */
    var isLoadingFooterVisible = false
        set(value) {
            if (field != value) {
                field = value
                if (field) {
                    notifyItemInserted(messages.size)
                } else {
                    notifyItemRemoved(messages.size)
                }
            } else if (value) {
                // Already shown: the footer row is refreshed.
                notifyItemChanged(itemCount - 1)
            }
        }

    /**
     * Passed to each text holder on bind. Changing it does not itself rebind any row.
     */
    var lastReadMessageId: Int? = null

    /** The list's width; text rows size their bubbles from it. */
    private var itemWidth: Int? = null

    fun getMessagesCount(): Int = messages.size

    fun setLoading(loading: Boolean) {
        isLoadingFooterVisible = loading
    }

    /**
     * Rebinds every row, because each text holder takes this width as its maximum bubble width.
     */
    fun setItemWidth(width: Int) {
        itemWidth = width
        notifyDataSetChanged()
    }

    /** Puts a page of history in the list: a message already shown is replaced, the others join it. */
    fun replaceMessages(data: List<ChatMessage2>) {
        // Example: shown [A, B] and incoming [B2, C], where B2 isSameItem B, give [A, B2, C],
        // which submitList then sorts by timestamp.
        submitList((messages.filter { old -> data.none { it.isSameItem(old) } } + data).toMutableList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return chatViewHolderFactory.createViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int = messages.size + if (isLoadingFooterVisible) 1 else 0

    /**
     * A missing message gives 0. Loading and system rows get no gap, MIDDLE and LAST rows get 3dp
     * and all others get 10dp, so bubbles of one group sit closer together.
     */
    override fun getBottomOffset(position: Int): Int {
        val message = try {
            getMessageAt(position)
        } catch (e: Exception) {
            null
        } ?: return 0
        return when {
            message.menuType == MenuType.LOADING || message.menuType == MenuType.SYSTEM -> 0
            message.groupPosition == GroupPosition.MIDDLE || message.groupPosition == GroupPosition.LAST -> parent.context.dpToPxValue(3)
            else -> parent.context.dpToPxValue(10)
        }
    }

    /**
     * Only position 0, the newest message, gets a top offset: 28dp with hasTopSpacing, otherwise
     * 10dp.
     */
    override fun getTopOffset(position: Int): Int {
        return when {
            hasTopSpacing && position == 0 -> parent.context.dpToPxValue(28)
            !hasTopSpacing && position == 0 -> parent.context.dpToPxValue(10)
            else -> 0
        }
    }

    override fun getItemViewType(position: Int): Int  {
        // When visible, the footer is always the last position. A missing message falls back to
        // MenuType.NONE.
        if (isLoadingFooterVisible && position == itemCount - 1) {
            return MenuType.LOADING.getViewType()
        } else {
            return (getMessageAt(position)?.menuType ?: MenuType.NONE).getViewType()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingViewHolder) {
            holder.bind()
        } else {
            val message = getMessageAt(position) ?: return
            if (holder is SystemMessageViewHolder) {
                holder.bind(message)
            } else {
                // Position + 1 is the older neighbour and position - 1 the newer one. At the list
                // ends getOrNull gives null, which isSameMessageGroup treats as a different group.
                val nextMessage = getMessageAt(position + 1)
                val previousMessage = getMessageAt(position - 1)

                val showDate = !DateTimeUtils.isSameDay(message.timestamp, nextMessage?.timestamp)
                val isSameGroup = isSameMessageGroup(message, nextMessage)
                val isNextSameGroup = isSameMessageGroup(previousMessage, message)

                // Example: a message that shares a group only with its newer neighbour is FIRST,
                // the oldest of its run. One that shares only with its older neighbour is LAST,
                // the newest. One that shares with both is MIDDLE.
                val groupPosition = when {
                    !isSameGroup && !isNextSameGroup -> GroupPosition.SINGLE
                    !isSameGroup && isNextSameGroup -> GroupPosition.FIRST
                    isSameGroup && isNextSameGroup -> GroupPosition.MIDDLE
                    isSameGroup && !isNextSameGroup -> GroupPosition.LAST
                    else -> GroupPosition.SINGLE
                }
                // The values are stored on the message itself, so getBottomOffset can read the
                // group position when spacing this row.
                message.groupPosition = groupPosition
                message.showDate = showDate
                // Holders of other types get no bind call here.
                if (holder is GroupChatTextViewHolder) {
                    holder.maxMessageWidth = itemWidth
                    holder.setLastReadMessageId(lastReadMessageId)
                    holder.bind(message, showDate, groupPosition)
                }
            }
        }
    }

    /** Appends older messages. The screen passes its bot-lock state along; the rows do not use it. */
    fun setMessages(data: List<ChatMessage2>, inputLocked: Boolean = false) {
        // New messages go after the current ones, at the older end, without sorting. The previous
        // last message is reset because it now has an older neighbour. On an empty list lastIndex
        // - 1 is -1, so nothing is reset.
        val newList = messages.toMutableList().apply {
            val lastIndex = size
            addAll(data)
            refreshItemAt(lastIndex - 1, this)
        }
        val diffCallback = messages.let { oldList -> ListDiffCallback(oldList, newList) }
        // The diff must be computed before data is cleared, because messages is the backing list
        // itself.
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        this.data.clear()
        this.data.addAll(newList)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Merges each incoming message into the shown message that findMessageIndex matches, or
     * collects it when the index is -1. The older neighbour at ind + 1 is reset so it regroups.
     * Unmatched messages are prepended as newest after the merged list is submitted.
     */
    fun mergeMessages(messages: List<ChatMessage2>, strict: Boolean) {
        val newList = this.messages.toMutableList()
        val additionalMessages = mutableListOf<ChatMessage2>()
        for ((index, newMessage) in messages.withIndex()) {
            val ind = findMessageIndex(newMessage, this.messages, strict)
            if (ind in 0..itemCount) {
                val toPut = newList[ind].merge(newMessage)
                // The floor is the newest shown timestamp and index is the position in the
                // incoming list, so several late messages keep their incoming order.
                adjustTimestamp(toPut, this.messages.getOrNull(0)?.timestamp ?: 0L, index)
                newList[ind] = toPut
                refreshItemAt(ind + 1, newList)
            } else {
                additionalMessages.add(newMessage)
            }
        }
        if (additionalMessages.isEmpty()) {
            submitList(newList)
        } else {
            submitList(newList)
            prependMessages(additionalMessages)
        }
    }

    /**
     * Each matching message is replaced at the same index by a new ChatMessage2 built from it with
     * isRead set. The list length stays the same, so the loop indices stay valid.
     */
    fun markMessagesAsRead(messagesIds: List<Int?>) {
        val newList = messages.toMutableList()
        for (index in newList.indices) {
            val message = newList[index]
            if (messagesIds.contains(message.id)) {
                newList.removeAt(index)
                newList.add(index, ChatMessage2(message).apply {
                    isRead = true
                })
            }
        }
        submitList(newList)
    }

    /**
     * Sorts newest first, diffs the current backing list against the sorted list, then swaps the
     * contents. Clearing data before calculateDiff would leave the callback with an empty old
     * list.
     */
    private fun submitList(list: MutableList<ChatMessage2>) {
        val toPut = list.let { messages ->
            ListDiffCallback(this.messages, messages.sortedWith(MessageComparator()))
        }
        val toPutResult = DiffUtil.calculateDiff(toPut, true)
        data.clear()
        data.addAll(list.sortedWith(MessageComparator()))
        toPutResult.dispatchUpdatesTo(this)
    }

    /**
     * Raises late timestamps above the current newest one, so the prepended messages stay at the
     * newest end after submitList re-sorts them.
     */
    private fun prependMessages(additionalMessages: MutableList<ChatMessage2>) {
        for ((index, it) in additionalMessages.withIndex()) {
            adjustTimestamp(it, messages.getOrNull(0)?.timestamp ?: 0L, index)
        }

        val toPut = messages.toMutableList().apply {
            addAll(0, additionalMessages)
            // Index additionalMessages.size is the former newest message, which may regroup.
            refreshItemAt(additionalMessages.size, this)
        }

        submitList(toPut)
    }

    /**
     * Id of the newest message, or -1 when no message is shown.
     */
    fun getFirstMessageId(): Int {
        return messages.getOrNull(0)?.id ?: -1
    }

    /**
     * If the loading footer is visible, it stays and moves to position 0.
     */
    fun clearMessages() {
        val count = messages.size
        data.clear()
        notifyItemRangeRemoved(0, count)
    }

    /**
     * After the removal, ind points at the former older neighbour and ind - 1 at the newer one.
     * Both are reset so their grouping is recomputed. An index of -1 removes nothing.
     */
    fun removeMessage(message: ChatMessage2, strict: Boolean) {
        val ind = findMessageIndex(message, messages, strict)
        if (ind in 0..itemCount) {
            data.removeAt(ind)
            notifyItemRemoved(ind)
            val newList = messages.toMutableList().apply {
                refreshItemAt(ind, this)
                refreshItemAt(ind - 1, this)
            }
            submitList(newList)
        }
    }

    /**
     * This runs only when the factory asks for it, and then moves a timestamp below the floor to
     * just above it. Example: floor 1000, ind 2 and timestamp 900 give 1003, while a timestamp of
     * 1200 is kept. The message is changed in place.
     */
    private fun adjustTimestamp(it: ChatMessage2, timestampFloor: Long, ind: Int) {
        if (chatViewHolderFactory.shouldAdjustTimestamps) {
            if (it.timestamp < timestampFloor) {
                it.timestamp = timestampFloor + 1 + ind
            }
        }
    }

    // Replaces the item with a copy whose group position is reset, so it gets rebound
    private fun refreshItemAt(index: Int, list: MutableList<ChatMessage2>) {
        list.getOrNull(index)?.copy(groupPosition = GroupPosition.NONE)?.let {
            list[index] = it
        }
    }

    private fun getMessageAt(position: Int) = messages.getOrNull(position)

    /**
     * Null on either side never counts as the same group. Otherwise role, sender, author type and
     * calendar day must all match.
     */
    private fun isSameMessageGroup(from: ChatMessage2?, to: ChatMessage2?): Boolean {
        return if (from == null) return false
        else if (to == null) return false
        else from.role == to.role &&
                from.sender == to.sender &&
                from.authorType == to.authorType &&
                DateTimeUtils.isSameDay(from.timestamp, to.timestamp)
    }

    /**
     * Returns the index of the message with the same id or group key, or -1.
     * With [strict], 0 is also returned when the first message and [newMessage] are both read.
     */
    private fun findMessageIndex(newMessage: ChatMessage2, messages: List<ChatMessage2>, strict: Boolean): Int {
        messages.forEachIndexed { index, it ->
            val byId = it.id != 0 && (it.id == newMessage.id)
            val byKey = it.groupKey.isNotBlank() && it.groupKey == newMessage.groupKey
            val matched = byId || byKey
            val predicate = !matched && strict && it.isRead && newMessage.isRead

            when {
                matched -> return index
                predicate && index == 0 -> return 0
            }
        }
        return -1
    }
}
