/*
 * Runs one chat screen as a fragment. Factory arguments are read in onCreate and handed to
 * ChatViewModel, the view is wired to a ChatWarden that drives the input area, and the ViewModel's
 * LiveData streams feed the message list, toolbar, typing line and child forms. User actions on
 * messages, links, files and attachments arrive through adapter and listener callbacks. They open
 * bottom menus, pickers, previews or downloads, and end up either in the ViewModel or in
 * ChatWarden.sendMessage. The binding, ChatWarden, messages adapter and bottom sheet behavior
 * exist only between view creation and onDestroyView, and reading them outside that window throws.
 * A process-wide resumed flag, exposed by isChatResumed, tells whether a chat screen is in the
 * foreground.
 */
package com.synevik.library

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.galrovan.library.ui.bottom_menu.BottomVideoController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.main.ChatsListViewModel
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.list.SpeedyLinearLayoutManager
import com.synevik.library.utils.views.edit_text.RichEditText
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView
import com.synevik.library.utils.views.input.HcInputView
import org.koin.androidx.viewmodel.ext.android.viewModel
import top.defaults.drawabletoolbox.DrawableBuilder
import java.io.Serializable

/**
 * The fragment is its own pre-chat form listener, download listener, ChatWarden event listener and
 * message listener, so child forms, FileDownloader, ChatWarden and the message adapter all call
 * back into this one object.
 */
internal class ChatFragment : BaseFragment(), PreChatFormFragment.Listener, FileDownloader.DownloadListener,
    ChatWarden.ChatEventListener, MessageListener {

    /**
     * resumed lives in the companion, so it is one flag for every instance. It starts as true
     * before any chat fragment has run. onResume sets it to true, and onPause and onDestroyView
     * set it to false, so with two chat fragments the last lifecycle change wins.
     */
    companion object Factory {
        private var resumed = true
        fun isChatResumed() = resumed

        /**
         * Every parameter goes into the arguments Bundle under fixed keys. onCreate reads back all
         * but the media keys. handleMediaArguments reads the media keys later and removes each one
         * once it has been sent. A null chatId is stored as null and read back as -1.
         */
        fun newInstance(
            chatId: Int? = null,
            agents: Set<Int>? = null,
            isClosed: Boolean = false,
            isTablet: Boolean = false,
            isBroadcast: Boolean = false,
            userHave: Boolean = false,
            isBotLocked: Boolean = false,
            mediaUri: Uri? = null,
            mediaText: String? = null,
            unreadChatsCount: Int = 0
        ): ChatFragment {
            return ChatFragment().apply {
                arguments = bundleOf(
                    "chat_id" to chatId,
                    "agents" to agents,
                    "is_closed" to isClosed,
                    "is_tablet" to isTablet,
                    "is_bot_locked_chat" to isBotLocked,
                    "is_broadcast_chat" to isBroadcast,
                    "is_user_have_chats" to userHave,
                    "media_uri" to mediaUri,
                    "media_text" to mediaText,
                    "unread_chats_count" to unreadChatsCount
                )
            }
        }
    }

    /**
     * closeChat calls onAction for an existing CHAT_ONLY chat and onOpenMainScreen otherwise. The
     * toolbar close button also calls onAction.
     */
    interface ChatFragmentListener : BaseFragment.OnActionListener {
        fun onOpenMainScreen()
    }

    private val viewModel: ChatViewModel by viewModel()

    private var listener: ChatFragmentListener? = null

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws a
     * NullPointerException outside that span, so posted runnables capture what they need before
     * they are queued.
     */
    private var bindingRef: FragmentChatBinding? = null

    private val binding: FragmentChatBinding get() = bindingRef!!

    private var bottomSheet: BottomSheetBehavior<View>? = null

    /**
     * The Lazy is kept separately so onDestroyView can check isInitialized() and avoid building a
     * FileDownloader just to unregister it.
     */
    private val uploaderLazy = lazy { FileDownloader(context) }

    private val uploader by uploaderLazy

    /**
     * Created in setupInputController from onViewCreated and cleared in onDestroyView.
     * inputController has the same lifetime rule as binding.
     */
    private var inputControllerRef: ChatWarden? = null

    private val inputController: ChatWarden get() = inputControllerRef!!

    /**
     * One listener instance lives as long as the fragment and is added to each new list.
     * onGotMessagesPage resets it when a fresh first page starts loading, so page counting
     * restarts. Each further page it asks for goes to viewModel.loadMessagesPage.
     */
    private val scrollListener: EndlessScrollListener by lazy {
        object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadMessagesPage(page)
            }
        }
    }

    /**
     * Active only between onResume and onPause. When a push for the chat already on screen
     * arrives, it sets the broadcast result to RESULT_CANCELED, which receivers running after it
     * in an ordered broadcast can read. Pushes for other chats, and intents without a "data"
     * extra, are left untouched.
     */
    private val newMessageReceiver: PushReceiver = object : PushReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.getParcelableExtra<PushDataModel>("data") ?: return
            if (viewModel.isCurrentChat(data.getChatId())) {
                this.resultCode = Activity.RESULT_CANCELED
            }
        }
    }

    /**
     * These three flags come from applyChatData. userHaveChats decides whether the toolbar shows
     * the home button. chatClosed sets the first screen state and blocks shared media. botLocked
     * seeds ChatWarden's lock state when it is created.
     */
    private var userHaveChats = false

    private var chatClosed = false

    private var botLocked = false

    /**
     * Holds the RecyclerView pool shared with messagesList and forwards adapter events to this
     * fragment. Its listener is set in onCreate and set again in onViewCreated, because
     * onDestroyView clears it.
     */
    private val recycledViewPools = MessageAdapter()

    /**
     * Read from viewModel.options on every access rather than cached.
     */
    private val theme get() = viewModel.options.theme

    /**
     * Lazy and kept across views. Its listener reads binding and inputController when it fires, so
     * it always acts on the current view. onDestroyView cancels it.
     */
    private val toursSender by lazy { createInputSender() }

    private var messagesSenderRef: MessagesAdapter? = null

    /**
     * Built on first use for the current view and then cached. onDestroyView drops it, so the next
     * view gets an adapter bound to its own messagesList.
     */
    private val messagesSender: MessagesAdapter
        get() = messagesSenderRef ?: createMessagesAdapter().also { messagesSenderRef = it }

    /**
     * Built in onViewCreated only when a context exists, so every use goes through a null-safe
     * call. onDestroyView clears it after calling clearTyping.
     */
    private var typingStatus: TypingIndicator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // listener stays null when the host does not implement ChatFragmentListener, and the
        // navigation calls then do nothing.
        if (context is ChatFragmentListener) {
            listener = context
        }

        sendEvent(context, SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.CHAT)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        context?.unregisterReceiver(newMessageReceiver)
        resumed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recycledViewPools.setListener(this)
        // Runs once per fragment instance, before any view exists, so the pool outlives view
        // recreation.
        recycledViewPools.setupViewPool(requireContext())

        // Missing or wrongly typed arguments fall back to defaults: chatId to -1, the flags to
        // false and the unread count to 0. For example, newInstance() with all defaults stores a
        // null chat_id, and as? Int turns it into -1. agents is read with an unchecked cast and is
        // null when absent.
        val chatId = arguments?.get("chat_id") as? Int ?: -1
        val agents = arguments?.get("agents") as? Set<Int>
        val isClosed = arguments?.get("is_closed") as? Boolean ?: false
        val isTablet = arguments?.get("is_tablet") as? Boolean ?: false
        val isBotLocked = arguments?.get("is_bot_locked_chat") as? Boolean ?: false
        val isBroadcast = arguments?.get("is_broadcast_chat") as? Boolean ?: false
        val userHave = arguments?.get("is_user_have_chats") as? Boolean ?: false
        val unreadChatsCount = arguments?.get("unread_chats_count") as? Int ?: 0

        // This runs before any view exists, so applyChatData touches only fields and the
        // ViewModel, never binding or inputController.
        applyChatData(
            chatId,
            agents,
            isClosed,
            isTablet,
            isBroadcast,
            userHave,
            isBotLocked,
            unreadChatsCount
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        bindingRef = FragmentChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. A denial, or an empty result from a cancelled
        // request, does nothing, and the user must start the action again.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 2020: attachment picker, 2021: media passed in the arguments
            when (requestCode) {
                2020 -> showAttachmentPicker()
                2021 -> handleMediaArguments()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground. markChatRead is called only when the observed
        // unread count is above zero; a value that has not been set yet counts as 0.
        viewModel.refreshChatList()

        context?.registerReceiver(newMessageReceiver, IntentFilter("com.synevik.sdk.ANDROID.customer"))

        // Tells the ViewModel how many messages the current view's adapter already holds.
        val messagesCount = messagesSender.getMessagesCount()
        viewModel.setLoadedMessagesCount(messagesCount)

        if ((viewModel.getUnreadCountLiveData().value ?: 0) > 0) {
            viewModel.markChatRead()
        }
        resumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupInputController runs first because applyInitialState may reach applyChatState,
        // which uses inputController. The adapter listener is set again because onDestroyView
        // cleared it on the previous view.
        setupInputController()
        recycledViewPools.setListener(this)
        setBackPressEnabled(true)
        applyInitialState()
        setupBottomSheet()
        setupTypingStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Steps that read binding or inputController, such as the popup dismiss and the ChatWarden
        // reset, run before those references are nulled at the end. Reversing that order would
        // throw.
        sendEvent(context, SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.CHAT)
        if (uploaderLazy.isInitialized()) {
            uploader.unregister()
        }
        viewModel.detachListeners()
        typingStatus?.clearTyping()
        typingStatus = null
        resumed = false
        recycledViewPools.clearListener()
        toursSender.cancel()
        binding.popupView.dismiss()
        inputController.reset()
        inputControllerRef = null
        messagesSenderRef = null
        bindingRef = null
        bottomSheet = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun setupTypingStatus() {
        // Without a context no typing indicator is created, and every typingStatus call then does
        // nothing.
        val context = this@ChatFragment.context ?: return
        typingStatus = TypingIndicator(
            context, object : TypingIndicator.TypingListener {
                override fun onTypingTextChanged(text: SpannableString?) {
                    // This writes into the current binding, which is why onDestroyView clears
                    // typing before bindingRef is nulled.
                    binding.toolbarView.setTypingStatus(text)
                }
            },
            typingColor = model.getColorOrNull("toolbarArea.backgroundColor")
        )
    }


    private fun applyInitialState() {
        // The first page is always requested. A chat already known to be closed gets its closed
        // state at once; any other chat shows the input loader.
        viewModel.loadMessagesPage(0)
        viewModel.initChat()
        if (chatClosed) {
            applyChatState(chatClosed)
        } else {
            binding.inputView.showLoader()
        }
    }

    override fun onContentLongClick(url: String?, detail: ChatMessage.Label.Type?, position: Int?) {
        openUrl(url, detail, position)
    }

    override fun onUnknownDownload() {
        showMessage(R.string.hc_download_loading_complete)
    }

    override fun onError2(message: String?) {
        binding.popupView.showErrorPopup(message)
    }

    override fun onBotStateChanged(state: ChatWardenState) {
        context?.hideKeyboard()
    }

    override fun onArticleClick(article: ChatMessage.Article) {
        openArticle(article)
    }

    /**
     * Adapter interactions are disabled while ChatWarden reports the chat as bot-locked.
     */
    override fun isInteractionEnabled() = !inputController.isBotLocked

    /**
     * The default profile comes from getCurrentChat, while getCurrentAgentProfile uses
     * getSelectedChat.
     */
    override fun getDefaultAgentProfile(): AgentProfile? = viewModel.getCurrentChat()

    override fun onRetryClick() {
        viewModel.retrySending()
    }

    override fun onDownloadFailed() {
        showMessage(R.string.hc_sharing_error)
    }

    /**
     * Back handling peels off one layer per call. It first collapses the under-keyboard container
     * (unless bot-locked), then hides an open bottom sheet, and only then leaves the chat through
     * closeChat.
     */
    override fun onFormClosed() {
        if (binding.underKeyboardChatContainer.isVisible && !inputController.isBotLocked) {
            binding.underKeyboardChatContainer.setAttachedToKeyboardEvents(true)
            binding.underKeyboardChatContainer.hide()
            return
        }
        if (isBottomSheetExpanded()) {
            hideBottomSheet()
            return
        }
        if (!viewModel.isNewChat()) {
            closeChat()
        } else {
            closeChat()
        }
    }

    /**
     * Returns false, leaving back handling to the host, only when the sheet is not open, the
     * under-keyboard container is hidden, and either no warning is shown or the chat is new. For
     * example, an existing chat with a warning shown still returns true.
     */
    override fun hasBackStack(): Boolean {
        if (!isBottomSheetExpanded()) {
            if (!binding.underKeyboardChatContainer.isVisible &&
                (!viewModel.isWarningShown || viewModel.isNewChat())
            ) {
                return false
            }
        }
        return true
    }


    override fun bindData() {
        val context = this.context ?: return
        // Observers are added through initObservers with viewLifecycleOwner, so bindData is valid
        // only once the view exists, and each observer goes away with that view.
        val chatAreaColor = model.getColor("chatArea.backgroundColor")
        with(binding) {
            chatContainer.setBackgroundColor(chatAreaColor)
            fabDown.applyTheme(model)
            chatContainer.setBackgroundColor(chatAreaColor)
            placeholder.apply {
                setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))
                model.getColorOrNull("messageArea.backgroundColor")?.let { setPlaceholderColor(it) }
            }

            bottomSheetContainer.handle.background = DrawableBuilder().gradient(true)
                .gradientColors(Color.TRANSPARENT, Color.parseColor("#1A000000"), Color.parseColor("#08000000"))
                .linearGradient().angle(270).build()
        }
        initObservers()
    }

    /**
     * Each stream maps to one handler, and the view-state and notification streams both go to
     * onStateChanged. Calling this twice for one view would register every handler twice, so it
     * must run once per view.
     */
    private fun initObservers() {
        viewModel.getChatInfoLiveData().observe(viewLifecycleOwner) { applyChatData(it) }
        viewModel.getMessagesStateLiveData().observe(viewLifecycleOwner) { onMessagesState(it) }
        viewModel.getDeletedMessageIds().observe(viewLifecycleOwner) { onTypingChanged(it) }
        viewModel.getMessagesResult().observe(viewLifecycleOwner) { onGotMessagesPage(it) }
        viewModel.getOlderMessagesResult().observe(viewLifecycleOwner) { onGotMessagesContinues(it) }
        viewModel.getUserStatusLiveData().observe(viewLifecycleOwner) { onUserStatusChanged(it) }
        viewModel.getLoadingStateLiveData().observe(viewLifecycleOwner) { onTypingVisibilityChanged(it) }
        viewModel.getChatsLiveData().observe(viewLifecycleOwner) { onAgentsChanged(it) }
        viewModel.getUnreadCountLiveData().observe(viewLifecycleOwner) { setLastReadMessageId(it) }
        viewModel.getViewStateLiveData().observe(viewLifecycleOwner) { onStateChanged(it) }
        viewModel.getNotificationLiveData().observe(viewLifecycleOwner) { onStateChanged(it) }
        viewModel.getSearchTextLiveData().observe(viewLifecycleOwner) { setInputText(it) }
        viewModel.getCodeMatchLiveData().observe(viewLifecycleOwner) { setInputLocked(it) }
    }

    /**
     * The explanation dialog comes first, and the system request starts only when the user
     * confirms it. requestCode is the value onRequestPermissionsResult switches on to resume the
     * action.
     */
    private fun requestPermissionFor(requestCode: Int) {
        val context = context ?: return
        val style = PermissionsDialog.ThemeColors(context, theme.systemAlerts)
        PermissionsDialog(
            context, context.getString(R.string.hc_permissions_content), style,
            { requestStoragePermissions(this, requestCode) }
        ).show()
    }

    /**
     * Updates are posted to messagesList so they run on a later pass of its message loop.
     * chatBinding and adapter are captured before posting, so the runnables never read bindingRef,
     * which may be null by then. The Boolean returned is View.post's result, and the observer
     * ignores it.
     */
    private fun onGotMessagesContinues(state: Resource<List<ChatMessage2>>): Boolean {
        val chatBinding = binding
        val adapter = messagesSender
        return when (state) {
            is Resource.Loading -> chatBinding.messagesList.post {
                adapter.setLoading(true)
            }
            is Resource.Success -> chatBinding.messagesList.post {
                adapter.setLoading(false)
                chatBinding.messagesList.invalidateItemDecorations()
                chatBinding.messagesList.visibility = View.VISIBLE
                adapter.replaceMessages(state.data)
            }
            is Resource.Error -> chatBinding.messagesList.post {
                adapter.setLoading(false)
                chatBinding.messagesList.invalidateItemDecorations()
            }
        }
    }

    override fun initViews() {
        with(binding) {
            initToolbar()
            inputView.let { input ->
                input.applyTheme(model)
                input.setAttachmentsClickListener { onAttachClicked() }
                input.setSendClickListener { sendMessageFromInput() }
                input.addTextWatcher(toursSender)
                input.addTextWatcher(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        inputController.handleCommand(editable)
                    }
                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                input.setRichTextListener(object : RichEditText.Listener {
                    override fun onUriReceived(linkUri: String) {
                        inputController.sendMessage(linkUri)
                    }

                    override fun onContentReceived(uri: FileAttachment) {
                        inputController.sendMessage(extra = uri)
                    }
                })
                // Losing focus saves the typed text as the chat note, except while the chat is
                // bot-locked.
                input.setOnInputFocusChangeListener { _, hasFocus ->
                    if (!hasFocus && !inputController.isBotLocked) {
                        viewModel.updateChatNote(binding.inputView.messageText)
                    }
                }
            }
            // Clears the button's unread counter and jumps to position 0, which is also where
            // sending and auto-scroll go.
            fabDown.setOnClickListener {
                fabDown.setNumber(0)
                messagesList.scrollToPosition(0)
            }
            initChatList()
            additionalChatContainer.applyTheme(model)
            underKeyboardChatContainer.applyTheme(model)
        }
    }

    override fun onBotEvent(messageBatch: MessageBatch) = onMessagesState(messageBatch)

    /**
     * Only MessageList batches may scroll the list or raise the counter; single messages and
     * wrappers are just merged. hasUnread is true if any message in the batch is unread.
     */
    private fun onMessagesState(state: MessageBatch) {
        val messages = state.messages
        // New and changed messages are merged: a shown one is replaced, a new one goes in as the newest.
        when (state) {
            is MessageBatch.MessageList -> {
                messagesSender.mergeMessages(messages, false)
                scrollOrShowFab(messages.size, messages.any { !it.isRead })
            }
            is MessageBatch.SingleMessage, is MessageBatch.MessageWrapper -> messagesSender.mergeMessages(messages, false)
        }
    }

    private fun setupBottomSheet() {
        val sheetBinding = binding.bottomSheetContainer
        // isHideable is set before the final hideBottomSheet call so the sheet can enter
        // STATE_HIDDEN.
        getBottomSheet().isHideable = true
        getBottomSheet().addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Once the sheet reaches STATE_HIDDEN, the child back stack is unwound with
            // popBackStackToBottom.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    childFragmentManager.popBackStackToBottom()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded and is negative
                // between hidden and collapsed; negative values are ignored. The handle shrinks
                // and fades as the sheet opens, with alpha = 1 - offset and height = 4dp in pixels
                // times alpha. If 4dp is 12 px, an offset of 0.5 gives alpha 0.5 and a height of 6
                // px, and a fully expanded sheet has a 0 px handle.
                if (slideOffset >= 0.0f) {
                    val alpha = 1.0f - slideOffset
                    val handle = sheetBinding.handle
                    handle.layoutParams = handle.layoutParams.apply {
                        height = (bottomSheet.context.dpToPx(4f) * alpha).toInt()
                    }
                    sheetBinding.handle.alpha = alpha
                }
            }
        })

        hideBottomSheet()
    }

    private fun setupInputController() {
        // ChatWarden gets the binding, the ViewModel and this fragment as listener. Its lock and
        // availability state are seeded before its listeners are attached to the three input
        // views.
        inputControllerRef = ChatWarden(binding, viewModel, this)

        inputController.setBotLocked(botLocked)
        inputController.setChatAvailable(viewModel.isChatAvailable())

        binding.additionalChatContainer.setListener(inputController.additionalChatContainerListener)
        binding.underKeyboardChatContainer.setListener(inputController.underKeyboardChatContainerListener)
        binding.inputView.setListener(inputController.inputListener)
    }

    private fun initChatList() {
        with(binding) {
            messagesList.layoutManager = SpeedyLinearLayoutManager(messagesList.context, RecyclerView.VERTICAL, true)
            messagesList.adapter = messagesSender

            messagesList.setVisibilityOnProgress(inputView, true)
            messagesList.attachBranding(brandingView, viewModel.isBrandingEnabled())
            messagesList.removeItemAnimator()
            messagesList.addItemDecoration(ItemOffsets(messagesSender, topOffset = true, bottomOffset = true))
            messagesList.addOnScrollListener(scrollListener)
            // The pool comes from recycledViewPools, which is created once per fragment, so item
            // views can be reused by each recreated list.
            messagesList.setRecycledViewPool(recycledViewPools.viewPool)
            val adapter = messagesSender
            // The width is read inside post, after layout, because before the first layout pass
            // the list's width is 0. adapter is captured so the runnable does not go through the
            // messagesSender getter.
            messagesList.post { adapter.setItemWidth(messagesList.width) }
            fabDown.bindRecyclerView(messagesList)
            recycledViewPools.setThemeController(model)
        }
    }

    private fun sendMessageFromInput() {
        with(binding) {
            // Sends whatever text the input holds, then scrolls to position 0.
            val text = inputView.messageText
            inputController.sendMessage(text)
            messagesList.scrollToPosition(0)
        }
    }

    /**
     * Called each time applyChatData(ChatInfo) runs, and again after permission request 2021 is
     * granted. Each shared item is removed from the arguments once sent, so later chat-info
     * updates do not resend it. Text wins when both text and uri are present. If ChatWarden
     * reports the chat closed, the method returns with no toast and keeps the arguments for a
     * later call.
     */
    private fun handleMediaArguments() {
        val text = arguments?.getString("media_text")
        val uri = arguments?.getParcelable<Uri>("media_uri")
        // The toast depends on the fragment's own chatClosed flag, and only when shared media is
        // present.
        if ((uri != null || text != null) && chatClosed) {
            showMessage(R.string.hc_chat_closed)
            return
        }
        if (inputController.isChatClosed) {
            return
        }
        if (text != null) {
            binding.underKeyboardChatContainer.clearViews()
            inputController.sendMessage(text)
            arguments?.remove("media_text")
        } else if (uri != null) {
            if (hasStoragePermissions()) {
                inputController.sendMessage(extra = FileAttachment(requireContext(), uri))
                arguments?.remove("media_uri")
            } else {
                // Without storage permission the uri stays in the arguments. A grant for 2021
                // re-runs this method from onRequestPermissionsResult.
                requestPermissionFor(2021)
            }
        }
    }

    private fun onAttachClicked() {
        // Without storage permission the user is asked with 2020, and a grant opens the picker
        // from onRequestPermissionsResult.
        if (hasStoragePermissions()) {
            showAttachmentPicker()
        } else {
            requestPermissionFor(2020)
        }
    }

    private fun showAttachmentPicker() {
        val context = context

        // The menu lists MenuItemFactory's attachment items, but only the file picker and image
        // picker actions do anything.
        val menu = BottomMenu.MenuData.Builder().apply {
            setTitle(getString(R.string.hc_picker_title))
            setItems(MenuItemFactory.createAttachmentItems())
        }.build()

        BottomMenuDialog.show(context, menu, theme, object : BottomMenu.ItemListener() {
            override fun onAction(id: Int, action: MenuItem2.MenuAction) {
                when (action) {
                    MenuItem2.MenuAction.OPEN_FILE_PICKER -> openFilePicker()
                    MenuItem2.MenuAction.OPEN_IMAGE_PICKER -> openImagePicker()
                    else -> {}
                }
            }
        })
    }

    private fun openImagePicker() {
        // The image picker is capped at one item. On error it falls back to asking for storage
        // permission with 2020. Picks come back through onActivityResult.
        S2Launcher.getInstance()
            .setMaxCount(1)
            .setSelectionMode(R.style.HcLibAppTheme)
            .setMultiSelect(true)
            .pickFile(this, object : Callback<Boolean>() {
                override fun onError(message: String) {
                    requestPermissionFor(2020)
                }
            })
    }

    private fun openFilePicker() {
        // On the manufacturer matched here, a vendor-specific pick action is used. All other
        // devices get ACTION_GET_CONTENT over all types, narrowed by EXTRA_MIME_TYPES from the
        // options and limited to local files. Either way the chooser's result returns under 2022.
        val intent = if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
            Intent("com.sec.android.app.myfiles.PICK_DATA").apply {
                putExtra("CONTENT_TYPE", "*/*")
                addCategory(Intent.CATEGORY_DEFAULT)
            }
        } else {
            val fileExtensions = viewModel.options.fileMimeTypes
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, fileExtensions as Serializable)
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            }
        }
        try {
            startActivityForResult(
                Intent.createChooser(
                    intent, getString(R.string.hc_select_doc_text)
                ), 2022
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are dropped before any request code is looked at.
        if (resultCode != Activity.RESULT_OK) return
        // 2022: file chooser, 233: image picker
        if (requestCode == 2022) {
            val fileUri = data?.data ?: return
            inputController.sendMessage(extra = FileAttachment(requireContext(), fileUri))
        } else {
            // Any other code, or 233 without data, yields null and returns. For 233 only the first
            // selected path is sent, which matches the picker's maximum count of one.
            val images = if (requestCode == 233 && data != null) {
                data.getStringArrayListExtra("SELECTED_PHOTOS")
            } else {
                null
            }

            val imagePath = images?.get(0) ?: return
            inputController.sendMessage(extra = FileAttachment(requireContext(), imagePath))
        }
    }

    private fun isBottomSheetExpanded(): Boolean {
        // Returns false without creating the behavior, so it can be called before
        // setupBottomSheet. Both expanded and half-expanded count as open.
        if (bottomSheet == null) return false
        return getBottomSheet().state == BottomSheetBehavior.STATE_EXPANDED ||
            getBottomSheet().state == BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    private fun copyText(text: String?) {
        // Null text is ignored, and the "copied" toast comes only from copyToClipboard's callback.
        if (text == null) return
        context?.copyToClipboard(text) {
            showMessage(R.string.hc_copied)
        }
    }

    private fun onTypingChanged(ids: List<Int>) {
        messagesSender.markMessagesAsRead(ids)
    }

    private fun setLastReadMessageId(count: Int) {
        binding.toolbarView.setNumber(count)
    }

    private fun scrollOrShowFab(messagesCount: Int, hasUnread: Boolean) {
        with(binding) {
            // Scrolls only when the list is within 10 pixels of the end of its scroll range. With
            // a range of 5000 and a height of 1000, an offset of 3995 gives 4005 > 4000, so the
            // list smooth-scrolls to position 0. An offset of 3000 gives 3010, so the list stays
            // put, and if any message is unread the button's counter grows by the batch size and
            // the button shows.
            if (messagesList.computeVerticalScrollOffset() + 10 > messagesList.computeVerticalScrollRange() - messagesList.height) {
                messagesList.smoothScrollToPosition(0)
            } else if (hasUnread) {
                fabDown.addNumber(messagesCount)
                fabDown.show()
            }
        }
    }

    /**
     * With no context, the fragment is treated as lacking the permission.
     */
    private fun hasStoragePermissions() = context?.hasStoragePermissions() ?: false

    private fun setInputLocked(locked: Boolean) {
        inputController.setDebugMode(locked)
    }

    /**
     * A hidden sheet opens half expanded and the keyboard is hidden. A sheet that is already open
     * keeps its state and just gets the new article's toolbar and content. A null title shows as
     * empty.
     */
    private fun openArticle(article: ChatMessage.Article?) {
        val sheetBinding = binding.bottomSheetContainer
        if (article == null) return
        if (getBottomSheet().state == BottomSheetBehavior.STATE_HIDDEN) {
            getBottomSheet().state = BottomSheetBehavior.STATE_HALF_EXPANDED
            context?.hideKeyboard()
        }
        with(sheetBinding.toolbar) {
            applyTheme(theme)
            setTitle(article.title ?: "")
            setCloseButtonListener { hideBottomSheet() }
            setHomeButtonVisible(false)
        }

        openToolsFragment(R.id.tools_fragment_container, article.id)
    }

    /**
     * The keyboard and the more button are hidden first. Then an existing chat in CHAT_ONLY mode
     * asks the host to close through onAction, while a new chat or any other mode goes to the main
     * screen.
     */
    private fun closeChat() {
        context?.hideKeyboard()
        binding.toolbarView.setMoreButtonVisible(false)
        if (!viewModel.isNewChat() &&
            viewModel.currentChatType == ChatsListViewModel.ChatsDisplayMode.CHAT_ONLY
        ) {
            listener?.onAction()
        } else {
            listener?.onOpenMainScreen()
        }
    }

    /**
     * Deeplink messages open their article when the detail carries an id, or else open the
     * detail's url. Other messages open the passed text as a url.
     */
    private fun handleMessageSelection(message: ChatMessage, text: String?) {
        if (message.type.isDeeplinkType()) {
            if (message.chatDetail?.id != null) {
                openArticle(message.chatDetail)
            } else {
                openUrl(message.chatDetail?.url)
            }
        } else {
            openUrl(text)
        }
    }

    /**
     * Same as showPreChatForm but with no enter animation, for the restore state. Both use the tag
     * "HCPreChatFragment".
     */
    private fun showPreChatFormNoAnim() {
        hideChildFragments()
        childFragmentManager.addFragmentWithAnimation(
            R.id.child_fragments,
            PreChatFormFragment.newRestoredInstance(),
            "HCPreChatFragment",
            R.anim.anim_hc_none,
            R.anim.anim_hc_slide_out_bottom
        )
    }

    /**
     * Created from the sheet view on first use and cached. onDestroyView clears it, so a new view
     * gets a fresh behavior.
     */
    private fun getBottomSheet(): BottomSheetBehavior<View> {
        if (bottomSheet == null) {
            bottomSheet = BottomSheetBehavior.from(binding.bottomSheetContainer.bottomSheet)
        }
        return bottomSheet!!
    }

    /**
     * Built from the current binding.messagesList, so it must only run while a view exists.
     */
    private fun createMessagesAdapter() =
        MessagesAdapter(binding.messagesList, viewModel.isBrandingEnabled(), recycledViewPools)

    /**
     * When typing starts, the current text goes to markChatUnread. Every typing-state change also
     * saves the text as the chat note unless the chat is bot-locked. The send button's enabled
     * state follows whether any text is present.
     */
    private fun createInputSender(): DebouncedTextWatcher2 {
        return DebouncedTextWatcher2(listener = object : DebouncedTextWatcher2.Listener {
            override fun onTypingStateChanged(isTyping: Boolean) {
                val messageText = binding.inputView.messageText
                if (isTyping) {
                    viewModel.markChatUnread(messageText)
                }
                if (!inputController.isBotLocked) {
                    viewModel.updateChatNote(messageText)
                }
            }

            override fun onHasTextChanged(hasText: Boolean) {
                binding.inputView.setSendEnabled(hasText)
            }
        })
    }

    /**
     * The more button is visible whenever the chat can be ended. It is enabled only when no
     * warning is shown, the chat is open and it is not bot-locked. A closed chat also pops the
     * child form.
     */
    private fun applyChatState(closed: Boolean) {
        with(binding) {
            chatClosed = closed
            inputController.setChatClosed(closed)
            toolbarView.setMoreButtonVisible(viewModel.canEndChat())
            toolbarView.setMoreButtonEnabled(!viewModel.isWarningShown && !closed && !inputController.isBotLocked)
            if (closed) {
                showChildFragments(false)
            }
        }
    }

    private fun initToolbar() {
        with(binding) {
            toolbarView.apply {
                applyTheme(theme)
                setHomeButtonListener { closeChat() }
                setCloseButtonListener {
                    context.hideKeyboard()
                    this@ChatFragment.listener?.onAction()
                }
                setMoreButtonListener {
                    context.hideKeyboard()
                    showEndChatMenu()
                }
                setMoreButtonVisible(false)
                // The home button starts visible only when the user has other chats; onChatCreated
                // reveals it later.
                setHomeButtonVisible(userHaveChats)
                setTeamOnline(viewModel.isAgentOnline())
                // When isDebugEnabled is set, avatar taps reported as 0 to 3 toggle team online,
                // start processing, stop processing and toggle the closed state. Any other number,
                // or taps with debugging off, do nothing.
                setOnAvatarClickListener { number ->
                    if (isDebugEnabled) {
                        when (number) {
                            0 -> inputController.setTeamOnline(!inputController.isTeamOnline)
                            1 -> inputController.setProcessing(true)
                            2 -> inputController.setProcessing(false)
                            3 -> inputController.setChatClosed(!inputController.isChatClosed)
                        }
                    }
                }
            }

            brandingView.setTheme(theme)

            brandingView.isVisible = viewModel.isBrandingEnabled()
            brandingView.setOnClickListener { view ->
                if (view.alpha == 1.0f) {
                    brandingView.context.openPoweredByLink()
                }
            }
        }
    }

    private fun hideBottomSheet() {
        getBottomSheet().state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Stores the flags, resets the ViewModel's chat list and selection, switches to chatId and
     * seeds the unread count, then cancels notifications for that chat. It runs from onCreate,
     * before a view exists, and returns this.
     */
    private fun applyChatData(
        chatId: Int,
        agents: Set<Int>?,
        isClosed: Boolean,
        isTablet: Boolean,
        isBroadcast: Boolean,
        isUserHaveChats: Boolean,
        isBotLocked: Boolean,
        unreadChatsCount: Int
    ): ChatFragment = this.apply {
        chatClosed = isClosed
        userHaveChats = isUserHaveChats
        botLocked = isBotLocked
        viewModel.clearChatList()
        viewModel.setSelectedMessageIds(agents)
        viewModel.switchChat(chatId, isBroadcast)
        viewModel.setUnreadCount(unreadChatsCount)
        context?.cancelNotifications(chatId)
    }

    private fun applyChatData(chatInfo: ChatInfo?) {
        // Null chat info is ignored. A status of exactly 5 puts the chat in the closed state; null
        // or any other value reopens it. Availability also drops while a warning is shown. Pending
        // shared media is tried last, once ChatWarden's state is up to date.
        if (chatInfo == null) return
        inputController.setBotLocked(chatInfo.isBotLocked)

        val status = chatInfo.status

        applyChatState(status != null && status == 5)

        inputController.setChatAvailable(viewModel.isChatAvailable() && !viewModel.isWarningShown)
        inputController.clearParameters()
        handleMediaArguments()
    }

    private fun showInputOnly() {
        // The team online state is refreshed before the input switches to INPUT_ONLY.
        inputController.setTeamOnline(viewModel.isAgentOnline())
        inputController.setInputState(HcInputView.InputState.INPUT_ONLY)
    }

    private fun onChatCreated() {
        with(binding.toolbarView) {
            setHomeButtonVisible(true)
            setMoreButtonEnabled(true)
        }
        inputController.onChatCreated()
    }

    private fun showEndChatMenu() {
        val menu = BottomMenu.MenuData.Builder().apply {
            setTitle(context?.getString(R.string.hc_picker_title))
            // Only the END_CHAT action is handled, and it asks for confirmation before
            // viewModel.endChat runs.
            setItems(MenuItemFactory.getDefaultItems(MenuType.NONE, viewModel.canEndChat(), false))
        }.build()

        BottomMenuDialog.show(context, menu, theme, object : BottomMenu.ItemListener() {
            override fun onAction(id: Int, action: MenuItem2.MenuAction) {
                when (action) {
                    MenuItem2.MenuAction.END_CHAT -> showEndChatConfirmation()
                    else -> {}
                }
            }
        })
    }

    private fun showEndChatConfirmation() {
        showEndChatDialog(context) {
            viewModel.endChat()
        }
    }

    private fun showMessage(@StringRes message: Int) {
        context?.showToast(getString(message), theme = theme.systemAlerts)
    }

    /**
     * Loading clears the adapter and resets paging. Success replaces the list. An Error that
     * follows Loading leaves the list empty and shows the error text in the placeholder.
     */
    private fun onGotMessagesPage(state: Resource<List<ChatMessage2>>) {
        when (state) {
            is Resource.Loading -> {
                messagesSender.clearMessages()
                scrollListener.reset()
                binding.placeholder.setLoading(true)
            }
            is Resource.Success -> {
                binding.placeholder.setLoading(false)
                messagesSender.replaceMessages(state.data)
            }
            is Resource.Error -> binding.placeholder.showMessageRes(R.string.hc_error_handler_unknown)
        }
    }

    private fun showPreChatForm() {
        hideChildFragments()
        childFragmentManager.addFragmentWithAnimation(
            R.id.child_fragments,
            PreChatFormFragment.newInstance(),
            "HCPreChatFragment",
            R.anim.anim_hc_slide_in_bottom,
            R.anim.anim_hc_slide_out_bottom
        )
    }

    fun openLink(link: String?) {
        openUrl(link)
    }

    /**
     * Every call is tracked first, even when no activity can open the link. The url is passed
     * through ensureProtocol before parsing.
     */
    fun openUrl(url: String?, detail: ChatMessage.Label.Type? = null, position: Int? = null) {
        trackUrlClick(detail, position, url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url.ensureProtocol())
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            showMessage(R.string.hc_error_handler_unknown)
        }
    }

    override fun onContentClick(url: String?, detail: ChatMessage.Label.Type?, position: Int?) {
        // Null urls are dropped before anything else. Unlike openUrl, this path sends no
        // ON_ANY_OTHER_URL event.
        if (url == null) return
        viewModel.applyMessageAction(detail, position)

        context?.openUrl(url)
    }

    override fun onContentAction(url: String?, detail: ChatMessage.Label.Type?, position: Int?) {
        context?.handleLink(url)
    }

    override fun onDownloaded(uri: Uri, mimeType: String) {
        context?.viewFile(uri, mimeType = mimeType)
    }

    override fun onBotMessage(agentProfile: AgentProfile?) = onAgentTyping(agentProfile)

    private fun onAgentTyping(agent: AgentProfile?) {
        typingStatus?.addTypingUser(agent)
    }

    override fun getCurrentAgentProfile(): AgentProfile? = viewModel.getSelectedChat()

    override fun onMessageClick(text: String?, model: ChatMessage) {
        showMessageActions(text, model)
    }

    override fun onAttachmentClick(author: String?, url: String?, attachment: FileAttachment?, message: ChatMessage) {
        openImagePreviewer(author, url, attachment, message)
    }

    override fun onCardNumberClick(cardNumber: String) {
        // Ignored while any bottom menu is showing. Otherwise it shows a single COPY action titled
        // with the number.
        if (BottomMenu.isShowing) return
        val menu = BottomMenu.MenuData.Builder().apply {
            setItems(listOf(MenuItem2.forAction(MenuItem2.MenuAction.COPY)))
            setTitle(cardNumber)
        }.build()
        BottomMenuDialog.show(context, menu, theme, object : BottomMenu.ItemListener() {
            override fun onAction(id: Int, action: MenuItem2.MenuAction) {
                when (action) {
                    MenuItem2.MenuAction.COPY -> copyText(cardNumber)
                    else -> {}
                }
            }
        })
    }

    override fun onFileClick(url: String?, attachment: FileAttachment?, fileName: String?) {
        // Without storage permission it asks with 2022. With permission but no url, nothing
        // happens.
        val context = context ?: return
        if (context.hasStoragePermissions()) {
            if (url != null) {
                showDownloadDialog(url, fileName)
            }
        } else {
            requestPermissionFor(2022)
        }
    }

    override fun onContentDetailsClick(
        videoUrl: String?,
        preview: String?,
        title: String?,
        hostText: String?,
        playLink: String?,
        detail: ChatMessage.Label.Type?,
        position: Int?
    ) {
        // The video controller always opens, but the click is tracked only when URL tracking is
        // enabled.
        showVideoController(videoUrl, title, hostText, playLink)
        if (viewModel.isUrlTrackingEnabled()) {
            trackUrlClick(detail, position, videoUrl)
        }
    }

    override fun loadVideoPreview(url: String?, callback: (VideoPreviewModel) -> Unit) {
        viewModel.loadVideoPreview(url, callback)
    }

    override fun loadArticle(id: Int, callback: (ChatMessage.Article) -> Unit) {
        viewModel.loadArticle(id, callback)
    }

    override fun getAgentProfile(id: Int?): AgentProfile? = id?.let { viewModel.getAgent(it) }

    /**
     * Both submit paths re-enable input, pop the form, hide the child container, refresh team
     * online and pass the result to updateUser, then clear the text. This form passes only the
     * message, as uploadResult, while onPreChatUserSubmitted also passes the user.
     */
    override fun onPreChatFormSubmitted(message: String?) {
        with(binding) {
            inputView.setInputEnabled(true)
            childFragmentManager.popBackStack()
            childFragments.isVisible = false
            inputController.setTeamOnline(viewModel.isAgentOnline())
            viewModel.updateUser(uploadResult = message)
        }
        binding.inputView.clearText()
    }

    override fun onPreChatUserSubmitted(user: HCUser, message: String?) {
        with(binding) {
            inputView.setInputEnabled(true)
            childFragmentManager.popBackStack()
            childFragments.isVisible = false
            inputController.setTeamOnline(viewModel.isAgentOnline())
            viewModel.updateUser(user, message)
        }
        binding.inputView.clearText()
    }

    /**
     * Synchronized on this fragment, so concurrent calls run one at a time. States not listed are
     * ignored.
     */
    @Synchronized
    private fun onStateChanged(state: ChatWardenState) {
        Logger.d("ChatWarden", "state changed: " + state.javaClass.simpleName)
        when (state) {
            is ChatWardenState.TeamOnline -> inputController.setTeamOnline(true)
            is ChatWardenState.TeamOffline -> inputController.setTeamOnline(false)
            is ChatWardenState.ProcessingStarted -> inputController.setProcessing(true)
            is ChatWardenState.ProcessingFinished -> inputController.setProcessing(false)
            is ChatWardenState.CloseChat -> closeChat()
            is ChatWardenState.Error -> handleError(state.error)
            is ChatWardenState.ChatCreated -> {
                sendEvent(context, SyneVik.Event.CHAT_CREATED, "chat_id" to state.chatId.toString())
                onChatCreated()
            }
            is ChatWardenState.ShowPreChatForm -> showPreChatForm()
            is ChatWardenState.RestorePreChatForm -> showPreChatFormNoAnim()
            is ChatWardenState.ShowWelcomeForm -> showChildFragments(true)
            is ChatWardenState.HideWelcomeForm -> showChildFragments(false)
            is ChatWardenState.BotMessage -> applyBotMessage(state.data, state.agent)
            is ChatWardenState.ShowRating -> inputController.requestRating(true)
            is ChatWardenState.HideRating -> inputController.requestRating(false)
            ChatWardenState.ResetInput -> inputController.reset()
            ChatWardenState.InputOnly -> showInputOnly()
            ChatWardenState.ClearParameters -> clearInputParameters()
            else -> {}
        }
    }

    private fun applyBotMessage(data: AgentProfile?, agent: AgentProfile?) {
        inputController.setCurrentAgent(agent)
        // The agent goes to ChatWarden directly, while data is stored as pendingBotData for
        // ChatWarden to use.
        inputController.pendingBotData = data
    }

    private fun clearInputParameters() {
        inputController.clearParameters()
    }

    private fun handleError(error: String?) {
        // Only these two error keys show a toast. Any other error, including null, is ignored.
        if (error == "error_open_file") {
            showMessage(R.string.hc_error_file_cant_open)
        } else if (error == "error_file_size") {
            showMessage(R.string.hc_error_file_size)
        }
    }

    private fun setInputText(text: String?) {
        binding.inputView.text = text
    }

    private fun onTypingVisibilityChanged(visible: Boolean) {
        // When the indicator becomes visible, it registers the selected chat's server id, or 0
        // when no chat is selected.
        if (visible) {
            typingStatus?.addPendingIds(viewModel.getSelectedChat()?.getServerId() ?: 0)
        }
    }

    private fun onAgentsChanged(agents: List<AgentProfile>) {
        binding.toolbarView.setAgents(agents)
    }

    private fun onUserStatusChanged(status: AgentStatus) {
        // Only ONLINE, OFFLINE and SOMEONE_TYPING change the screen.
        when (status.state) {
            AgentStatus.AgentState.ONLINE -> binding.toolbarView.setTeamOnline(true)
            AgentStatus.AgentState.OFFLINE -> binding.toolbarView.setTeamOnline(false)
            AgentStatus.AgentState.SOMEONE_TYPING -> onAgentTyping(status.agent)
            else -> {}
        }
    }

    private fun showMessageActions(text: String?, message: ChatMessage) {
        // Ignored while any bottom menu is showing. The menu type comes from ChatMessage2 and is
        // NONE for other messages, and the title is left out for messages whose text is hidden.
        // COPY_LINK acts only on deeplink types.
        if (BottomMenu.isShowing) return
        val messageText = message.text
        val menu = BottomMenu.MenuData.Builder().apply {
            setType((message as? ChatMessage2)?.menuType ?: MenuType.NONE)
            setTitle(if (!message.isTextHidden()) messageText else null)
        }.build()
        BottomMenuDialog.show(context, menu, theme, object : BottomMenu.ItemListener() {
            override fun onAction(id: Int, action: MenuItem2.MenuAction) {
                when (action) {
                    MenuItem2.MenuAction.COPY -> copyText(messageText)
                    MenuItem2.MenuAction.COPY_LINK -> if (message.type.isDeeplinkType()) {
                        copyText(message.chatDetail?.url)
                    }
                    MenuItem2.MenuAction.OPEN_LINK -> handleMessageSelection(message, messageText)
                    MenuItem2.MenuAction.OPEN_PREVIEW_IMAGE -> openImagePreviewer(text, null, null, message)
                    MenuItem2.MenuAction.DOWNLOAD_FILE -> openFile(message, false)
                    MenuItem2.MenuAction.SHARE -> openFile(message, true)
                    MenuItem2.MenuAction.DEBUG -> showDebugInfo()
                    else -> {}
                }
            }
        })
    }

    private fun openImagePreviewer(author: String?, url: String?, attachment: FileAttachment?, message: ChatMessage?) {
        val context = context ?: return
        // The customer's own messages are titled with the "you" string and others with author. A
        // missing creation time gives a timestamp of 0, and without a context nothing opens.
        val title = if (message?.senderType == ChatMessage.SenderType.CUSTOMER) {
            getString(R.string.hc_you)
        } else {
            author
        }
        val builder = NotificationPayload.Builder()
        builder.setTitle(title)
        builder.setTimestamp(message?.createdAt?.time ?: 0L)
        builder.setSilent(false)
        if (attachment == null) {
            // The url given wins; without one (the menu's preview) the message's own image shows.
            builder.setUrl(url ?: message?.image)
            builder.setUri(message?.attachment?.uri)
        } else {
            builder.setImage(attachment)
        }
        HCImagePreviewerActivity.start(context, builder.build())
    }

    private fun showDownloadDialog(url: String, fileName: String?) {
        val context = context ?: return
        // Only confirming starts the download, and it always downloads rather than shares.
        ConfirmationDialog(
            context,
            getString(R.string.hc_download_file_title),
            fileName,
            getString(R.string.hc_download_ok),
            getString(R.string.hc_download_no),
            { downloadFile(url, fileName, false) }
        ).show()
    }

    private fun downloadFile(url: String?, fileName: String?, share: Boolean) {
        // The listener and registration are set before each download, so results reach
        // onDownloaded, onDownloadFailed or onUnknownDownload.
        uploader.listener = this
        uploader.register()
        uploader.downloadFile(url ?: return, fileName, share)
    }

    private fun showVideoController(videoUrl: String?, title: String?, hostText: String?, playLink: String?) {
        if (BottomVideoController.a()) return
        val context = context
        val builder = BottomVideoController.Builder(context)
        builder.setHostText(hostText)
        builder.setPlayLink(playLink)
        builder.setTitle(title)
        builder.setVideoUrl(videoUrl)
        // Text and button colors come from theme.messageArea's menu colors. The progress view is
        // inflated without a parent and its indicator is tinted with chatArea.progressViewsColor.
        builder.setTextColor(theme.messageArea.messageMenuSummaryTextColor)
        builder.setTitleColor(theme.messageArea.messageMenuTextColor)
        builder.setLeftButtonTextColor(theme.messageArea.messageMenuTextColor)
        builder.setRightButtonTextColor(theme.messageArea.messageMenuTextColor)
        builder.setCenterButtonIconTint(theme.messageArea.messageMenuTextColor)
        builder.setBackgroundColor(theme.messageArea.messageMenuBackgroundColor)
        val progressView = layoutInflater.inflate(R.layout.item_hc_progress_video, null, false).apply {
            val indicator = findViewById<AVLoadingIndicatorView>(R.id.hc_video_progress_indicator)!!
            indicator.setIndicatorColor(indicator.context.getColorCompat(theme.chatArea.progressViewsColor))
            indicator.show()
        }
        builder.setProgressView(progressView)
        builder.setListener(object : BottomVideoController.b {
            // Copy and open-link reuse copyText and openUrl, so links opened here are tracked like
            // any other.
            override fun copyLink(link: String) {
                copyText(link)
            }

            override fun openLinkIn(link: String) {
                openUrl(link)
            }
        })
        builder.build().d()
    }

    private fun trackUrlClick(detail: ChatMessage.Label.Type?, position: Int?, url: String?) {
        viewModel.applyMessageAction(detail, position)
        // A null url is sent as an empty string. applyMessageAction runs for every tracked click.
        sendEvent(context, SyneVik.Event.ON_ANY_OTHER_URL, data = hashMapOf("HC_URL" to url.orEmpty()))
    }

    private fun openFile(message: ChatMessage, share: Boolean) {
        val attachment = message.attachment
        // With no attachment, nothing opens. Share hands the file to the app the user picks;
        // otherwise it is viewed. NEW_TASK is set because the intent is started from a Context.
        if (attachment != null) {
            if (share) {
                requireContext().share(attachment.uri, mimeType = attachment.mimeType)
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(attachment.uri, attachment.mimeType)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                requireContext().startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                context?.showToast(
                    getString(R.string.hc_error_file_cant_open),
                    theme = theme.systemAlerts
                )
            }
        }
    }

    /**
     * Showing adds the form under "HCWelcomeFormFragment", and hiding pops the child back stack
     * once.
     */
    private fun showChildFragments(show: Boolean) {
        with(binding) {
            childFragments.isVisible = show
            if (show) {
                childFragmentManager.addFragmentWithAnimation(
                    R.id.child_fragments,
                    PreChatFormFragment.newInstance(),
                    "HCWelcomeFormFragment",
                    R.anim.anim_hc_slide_in_alpha_bottom,
                    R.anim.anim_hc_slide_out_alpha_bottom
                )
            } else {
                childFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Makes the child container visible, disables input, and hides the keyboard and the additional
     * container, to prepare for the pre-chat form added right after. The submit callbacks undo the
     * input and visibility changes.
     */
    private fun hideChildFragments() {
        with(binding) {
            childFragments.visibility = View.VISIBLE
            inputView.setInputEnabled(false)
            context?.hideKeyboard()
            additionalChatContainer.hide()
        }
    }

    private fun showDebugInfo() {}

}
