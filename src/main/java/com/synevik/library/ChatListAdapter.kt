package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import top.defaults.drawabletoolbox.DrawableBuilder

/**
 * Shows chats sorted newest first, with an optional progress row after the last chat.
 */
internal open class ChatListAdapter(
    private val context: Context,
    private val themeModel: ChatListTheme,
    private val themeController: ThemeController,
    private val listener: ChatListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemOffsets.DecoratorListener {

    /**
     * Holds chat rows only, so a chat's adapter position equals its index here.
     */
    private val chats = ArrayList<ChatInfo>()

    /**
     * After a click, clicks on every row are ignored for 300 ms, so a quick double tap opens one
     * chat.
     */
    private var clickLocked = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val unlockRunnable: Runnable = object : Runnable {
        override fun run() {
            clickLocked = false
            mainHandler.removeCallbacks(this)
        }
    }

    private var showProgress = false

    /**
     * Layout ids double as view types; the last position is the progress row only while
     * showProgress is set.
     */
    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)

        if (showProgress && position == itemCount - 1) return R.layout.item_hc_progress

        return R.layout.item_hc_chat
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_hc_chat -> {
                val chatHolder = holder as ChatViewHolder
                val chat = getChatAt(position)

                chatHolder.bind(chat, themeModel, themeController, listener)
            }
            R.layout.item_hc_progress -> {
                val progressHolder = holder as ProgressViewHolder

                progressHolder.bind(themeModel, themeController)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)

        when (viewType) {
            R.layout.item_hc_chat -> {
                val binding = ItemHcChatBinding.inflate(inflater, parent, false)
                holder = ChatViewHolder(binding)
            }
            R.layout.item_hc_progress -> {
                val binding = ItemHcProgressBinding.inflate(inflater, parent, false)
                holder = ProgressViewHolder(binding)
            }
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }

        return holder
    }

    /**
     * Does nothing when no chat has this id.
     */
    fun updateChat(chat: ChatInfo) {
        val index = chats.indexOfFirst { it.id == chat.id }.takeIf { it >= 0 }
            ?: return
        if (index >= itemCount) return
        // The list is copied first because applyChats diffs the current chats against the new
        // list; changing chats in place would leave nothing to diff.
        val newList = ArrayList(chats)
        newList[index] = chat
        applyChats(newList)
    }

    fun removeChat(chat: ChatInfo) {
        val index = chats.indexOfFirst { it.id == chat.id }
        if (index in 0 until itemCount) {
            chats.removeAt(index)
            notifyItemRemoved(index)
            applyChats(ArrayList(chats))
        }
    }

    /**
     * distinctBy keeps the first occurrence, so existing chats win over incoming ones with the
     * same id. For example, chats [1] plus data [1', 2] gives [1, 2].
     */
    fun mergeChats(data: List<ChatInfo>) {
        val merged = chats + data
        val uniqueMerged = merged.distinctBy { it.id }
        applyChats(ArrayList(uniqueMerged))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // No payloads means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Only the first payload is used.
        when (val p = payloads.first()) {
            is DraftPayload -> {
                val chat = getChatAt(position)
                // Storing the draft on the chat lets a later full bind show it too.
                chat?.draftText = p.text
                (holder as ChatViewHolder).bindLastMessage(
                    p.text,
                    chat?.lastMessage,
                    themeController,
                    listener
                )
            }
            else -> {
                val chat = getChatAt(position)
                (holder as ChatViewHolder).bind(chat, themeModel, themeController, listener)
            }
        }
    }

    /**
     * Adds one row for progress; 5 chats with progress shown gives 6.
     */
    override fun getItemCount() = chats.size + if (showProgress) 1 else 0

    /**
     * The new list is sorted before diffing, so the dispatched moves match the final order. chats
     * is replaced only after the diff, because the diff reads the old contents.
     */
    private fun applyChats(newList: MutableList<ChatInfo>) {
        listener.onUnreadCountChanged(newList.size)
        // Zero or one item needs no sorting.
        if (newList.size > 1)
            newList.sortWith(ChatTimeComparator())
        val result = DiffUtil.calculateDiff(MessageDiffCallback(chats, newList))
        result.dispatchUpdatesTo(this)
        chats.clear()
        chats.addAll(newList)
    }

    /**
     * Only the chat rows are reported as removed; a shown progress row stays.
     */
    fun clearChats() {
        val size = chats.size
        chats.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * The progress row sits at index chats.size, so it is inserted or removed there.
     */
    fun setShowProgress(show: Boolean) {
        val oldState = showProgress
        if (oldState != show) {
            showProgress = show
            if (oldState) {
                notifyItemRemoved(chats.size)
            } else {
                notifyItemInserted(chats.size)
            }
        } else if (show && oldState != show) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * The new list is sorted afterwards, so the item ends up at its lastActivity position, not
     * necessarily first.
     */
    fun prependChat(item: ChatInfo) {
        val changeSet = ArrayList(chats)
        changeSet.add(0, item)
        applyChats(changeSet)
    }

    fun updateDraft(draftMessage: DDraftMessage) {
        val index = chats.indexOfFirst { it.id == draftMessage.chatId }.takeIf { it >= 0 } ?: return
        // The payload makes only the preview text rebind instead of the whole row.
        notifyItemChanged(index, DraftPayload(draftMessage.text))
    }

    // Orders chats by last activity, newest first
    private class ChatTimeComparator<T> : Comparator<T> {
        /**
         * sortWith is stable, so chats with equal lastActivity keep their relative order.
         */
        override fun compare(o1: T, o2: T) =
            compareValues((o2 as ChatInfo).lastActivity, (o1 as ChatInfo).lastActivity)
    }

    /**
     * Returns null when out of range; bind then hides the row.
     */
    private fun getChatAt(position: Int): ChatInfo? = chats.getOrNull(position)

    override fun getTopOffset(position: Int) = 0

    // Leaves extra space below the last item
    override fun getBottomOffset(position: Int): Int {
        // While progress is shown, the last position is the progress row, not a chat.
        return if (position == itemCount - 1) {
            context.dpToPx(80f)
        } else {
            0
        }
    }

    inner class ChatViewHolder(
        private val binding: ItemHcChatBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            chat: ChatInfo?,
            themeModel: ChatListTheme,
            themeController: ThemeController,
            listener: ChatListListener
        ) {
            // Recycled holders can arrive hidden, so visibility is set again on every non-null
            // bind.
            if (chat == null) {
                itemView.visibility = View.GONE

                return
            }

            itemView.visibility = View.VISIBLE
            val agent = listener.getUserInfo(chat.userId)
            // A chat with no userId counts as offline.
            val isOnline = chat.userId?.let { listener.isOnline(it) } ?: false
            binding.hcOnlineStatus.visibility = if (isOnline) View.VISIBLE else View.GONE

            binding.nameText.text = agent?.getName()
            binding.timeText.text = DateTimeUtils.formatRelative(chat.lastActivity, itemView.context)
            bindAvatar(agent, themeModel)
            bindUnreadBadge(
                themeModel.cornerRadius, chat,
                themeModel.badgeBackground, themeModel.badgeText
            )
            bindStatus(chat)
            val draftText = chat.draftText
            // A non-blank draft replaces the last-message preview.
            if (draftText.isNullOrBlank()) {
                bindMessagePreview(chat.lastMessage, themeController, listener)
            } else {
                bindPreviewText(draftText)
            }
            bindColors(themeModel)

            // The listener is set again on each bind, so it always refers to the chat now bound.
            binding.root.setOnClickListener {
                if (clickLocked) return@setOnClickListener
                clickLocked = true
                listener.onChatClick(chat)
                mainHandler.postDelayed(unlockRunnable, 300L)
            }
        }

        fun bindLastMessage(
            draftText: String?,
            lastMessage: ChatMessage?,
            themeController: ThemeController,
            listener: ChatListListener
        ) {
            // Without a last message nothing is rebound, even when there is a draft.
            lastMessage ?: return
            if (draftText.isNullOrBlank()) {
                bindMessagePreview(lastMessage, themeController, listener)
            } else {
                bindPreviewText(draftText)
            }
        }

        private fun bindAvatar(agent: AgentProfile?, themeModel: ChatListTheme) {
            // An avatar color of 0 counts as unset and falls back to the theme default.
            val fallbackColor = agent?.getAvatarColor()?.takeIf { it != 0 }
                ?: themeModel.avatarDefaultColor
            val avatarUrl = agent?.getAvatar()
            // Shows "?" when there is no agent or no short name.
            val avatarText = agent?.getShortName() ?: "?"
            binding.avatarView.setAvatar(avatarUrl, avatarText, fallbackColor, agent?.getAvatarDrawable())
        }

        private fun bindUnreadBadge(
            @Px borderCornerRadius: Int, chat: ChatInfo,
            @ColorInt themeBadgeColor: Int, @ColorInt textColor: Int
        ) {
            binding.unread.background = DrawableBuilder()
                .rectangle()
                .cornerRadius(borderCornerRadius)
                .solidColor(
                    themeBadgeColor
                )
                .build()
            binding.unread.setTextColor(textColor)
            // INVISIBLE keeps the badge's space, so the row layout does not shift.
            if (chat.unreadCount == 0) {
                binding.unread.visibility = View.INVISIBLE
            } else {
                binding.unread.visibility = View.VISIBLE
                binding.unread.text = chat.unreadCount.toString()
            }
        }

        private fun bindMessagePreview(
            message: ChatMessage?,
            themeController: ThemeController,
            listener: ChatListListener
        ) {
            if (message == null) {
                binding.messageText.text = "..."
            } else {
                val actor = listener.getUserInfo(message.agent)
                val currentUser = listener.getCurrentUser()
                if (message.isTechType) {
                    binding.messageText.text = ChatEventFormatter.format(
                        context = itemView.context,
                        message = message,
                        currentUserId = currentUser?.getServerId(),
                        agent = actor
                    )
                } else {
                    // Only the first block is previewed; with no blocks the text is cleared.
                    val rawBlock = message.parts.firstOrNull()
                    binding.messageText.text = (rawBlock as? MessageBlock.TextBlock)?.let {
                        TextFormatter.format(context, it)
                    }
                }
            }
        }

        private fun bindStatus(chat: ChatInfo) {
            binding.status.visibility = if (!chat.isOnline) View.INVISIBLE else View.VISIBLE
        }

        private fun bindColors(themeModel: ChatListTheme) {
            binding.nameText.setTextColor(themeModel.nameColor)
            binding.messageText.setTextColor(themeModel.messageColor)
            binding.timeText.setTextColor(themeModel.timeColor)
            binding.status.setTextColor(themeModel.statusColor)

            binding.hcOnlineStatus.setColors(
                Color.WHITE,
                themeModel.onlineStatusColor,
                Color.parseColor("#5ad782")
            )
        }

        private fun bindPreviewText(text: String?) {
            // A null draft is shown as an empty string.
            val previewText = text ?: ""
            binding.messageText.text = ChatEventFormatter.formatDraft(
                context = context,
                text = previewText
            )
        }

    }

    class DraftPayload(val text: String?)

    /**
     * Colors are ARGB ints and cornerRadius is in pixels.
     */
    internal class ChatListTheme(
        @Px val cornerRadius: Int,
        @ColorInt val badgeBackground: Int,
        @ColorInt val badgeText: Int,
        @ColorInt val nameColor: Int,
        @ColorInt val messageColor: Int,
        @ColorInt val timeColor: Int,
        @ColorInt val statusColor: Int,
        @ColorInt val avatarDefaultColor: Int,
        @ColorInt val progressColor: Int,
        @ColorInt val onlineStatusColor: Int
    )

    interface ChatListListener {

        fun onChatClick(chat: ChatInfo)

        fun getCurrentUser(): AgentProfile?

        fun getUserInfo(userId: Int?): AgentProfile?

        fun onUnreadCountChanged(count: Int)

        fun isOnline(userId: Int): Boolean
    }

    class ProgressViewHolder(
        private val binding: ItemHcProgressBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(themeModel: ChatListTheme, themeController: ThemeController) {
            binding.indicator.indeterminateTintList = android.content.res.ColorStateList.valueOf(themeModel.progressColor)
            binding.indicator.visibility = View.VISIBLE
        }
    }
}
