package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.utils.views.placeholder.PlaceholderView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The chats list of the main screen: the customer's chats, newest first, kept up to date from
 * the socket; a tap opens the chat and the button a new one, both through the host's Listener.
 */
class BaseChatsFragment : BaseFragment(), ChatListAdapter.ChatListListener {

    /**
     * The host screen opens chats; only the arguments a caller names differ from the defaults.
     */
    interface Listener : OnActionListener {
        fun openChat(
            chatId: Int? = null,
            tags: Set<Int>? = null,
            hasOnlyHistory: Boolean = false,
            startGreeting: Boolean = false,
            hasKb: Boolean = false,
            hasChat: Boolean = true,
            hasAi: Boolean = false,
            newArticle: Uri? = null,
            articleId: String? = null,
            isFromNotification: Boolean = false,
            unreadCount: Int = 0
        )
    }

    private val viewModel: ChatListViewModel by viewModel()
    private var listener: Listener? = null
    private lateinit var adapter: ChatListAdapter
    private lateinit var placeholder: PlaceholderView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hc_chats, container, false)

    override fun initViews() {
        val view = requireView()
        val theme = model.getTheme()
        val background = ContextCompat.getColor(requireContext(), theme.chatArea.backgroundColor)
        val accent = if (model.usesMainColor()) model.getMainColor() else model.getColor("chatArea.progressViewsColor")
        val textColor = getOnColor(background)
        adapter = ChatListAdapter(
            requireContext(),
            ChatListAdapter.ChatListTheme(
                cornerRadius = requireContext().resources.getDimensionPixelSize(R.dimen.hc_onliner_size),
                badgeBackground = accent,
                badgeText = getContrastColor(accent),
                nameColor = textColor,
                messageColor = textColor.withAlpha(0.7f),
                timeColor = textColor.withAlpha(0.5f),
                statusColor = textColor.withAlpha(0.5f),
                avatarDefaultColor = Color.LTGRAY,
                progressColor = accent,
                onlineStatusColor = ContextCompat.getColor(requireContext(), R.color.hc_color_online_bg)
            ),
            model,
            this
        )
        view.setBackgroundColor(background)
        view.requireViewById<RecyclerView>(R.id.chats_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        placeholder = view.requireViewById(R.id.chats_placeholder)
        placeholder.setProgressColor(accent)
        placeholder.setPlaceholderColor(textColor)
        view.requireViewById<ImageButton>(R.id.new_chat).setOnClickListener { listener?.openChat() }
    }

    override fun bindData() {
        viewModel.refreshResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Loading -> placeholder.setPlaceholderShown(true)
                is Resource.Success -> {
                    placeholder.setPlaceholderShown(false)
                    adapter.clearChats()
                    adapter.mergeChats(result.data)
                    if (result.data.isEmpty()) placeholder.showMessageRes(R.string.hc_no_chats)
                }
                is Resource.Error -> {
                    placeholder.setPlaceholderShown(false)
                    placeholder.showMessage(result.message ?: getString(R.string.hc_error_handler_unknown), null)
                }
            }
        }
        viewModel.loadMoreResult.observe(viewLifecycleOwner) { result ->
            adapter.setShowProgress(result is Resource.Loading)
            if (result is Resource.Success) adapter.mergeChats(result.data)
        }
        // Event code: 2 added, 1 updated, 0 removed.
        viewModel.chatEvents.observe(viewLifecycleOwner) { (code, chat) ->
            when (code) {
                2 -> adapter.prependChat(chat)
                1 -> adapter.updateChat(chat)
                else -> adapter.removeChat(chat)
            }
        }
        viewModel.reloadChats()
    }

    override fun onResume() {
        super.onResume()
        viewModel.reloadIfNotConnected()
    }

    override fun onChatClick(chat: ChatInfo) {
        listener?.openChat(chatId = chat.id, unreadCount = chat.unreadCount)
    }

    override fun getCurrentUser(): AgentProfile? = viewModel.currentUser?.let { AgentProfile(it) }

    override fun getUserInfo(userId: Int?): AgentProfile? = viewModel.getOrCreateSettings(userId)

    override fun onUnreadCountChanged(count: Int) {
        sendEvent(context, com.synevik.library.core.SyneVik.Event.ON_UNREAD_COUNT_CHANGED, "UNREAD_CHATS" to count.toString())
    }

    override fun isOnline(userId: Int): Boolean = viewModel.isChatOnline(userId)

    companion object {
        fun newInstance(): BaseChatsFragment = BaseChatsFragment()
    }
}
