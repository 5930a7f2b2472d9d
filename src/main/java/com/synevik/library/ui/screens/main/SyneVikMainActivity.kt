package com.synevik.library.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.koin.androidx.viewmodel.ext.android.viewModel

import com.synevik.library.BaseChatActivity
import com.synevik.library.BaseChatsFragment
import com.synevik.library.ChatFragment
import com.synevik.library.HcMainActivityBinding
import com.synevik.library.KnowledgeBaseContainerFragment
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.addFragmentWithAnimation
import com.synevik.library.dpToPx
import com.synevik.library.getOnColor
import com.synevik.library.getLastFragmentTag
import com.synevik.library.openPoweredByLink
import com.synevik.library.removeFragmentWithAnimation
import com.synevik.library.resolveColor
import com.synevik.library.setStatusBarColor
import com.synevik.library.showOrAddFragment
import com.synevik.library.utils.views.HCBrandingView
import com.synevik.library.ui.screens.main.ChatsListViewModel.ChatListState
import com.synevik.library.ui.screens.main.ChatsListViewModel.ChatsDisplayMode

import top.defaults.drawabletoolbox.DrawableBuilder

class SyneVikMainActivity : BaseChatActivity(),
    BaseChatsFragment.Listener,
    ChatFragment.ChatFragmentListener,
    KnowledgeBaseContainerFragment.Listener {

    // Resolved lazily from the SDK's DI container
    private val viewModel: ChatsListViewModel by viewModel()

    private lateinit var binding: HcMainActivityBinding

    private var displayMode: ChatsDisplayMode = ChatsDisplayMode.CHAT_ONLY

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra casts to null and, like every state other than READY, is ignored.
            when (intent.getSerializableExtra("HC_STATE_TYPE") as SyneVik.State?) {
                SyneVik.State.READY -> showDefaultScreen()
                else -> {}
            }
        }
    }

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val type = intent.getStringExtra("type")
            // Only a "close" type closes the screen; other HC_BROADCAST messages are ignored.
            if (type == "close") {
                onAction()
            }
        }
    }

    override fun initViews() {
        viewModel.getUnreadCountLiveData().observe(this) { updateChatIndicator(it) }
    }

    /**
     * Does nothing when no chat fragment is attached.
     */
    override fun onOpenMainScreen() {
        (supportFragmentManager.findFragmentByTag(
            "HcChatFragment"
        ) as ChatFragment?)?.let { chatFragment ->
            supportFragmentManager.removeFragmentWithAnimation(
                chatFragment,
                R.anim.anim_hc_enter_from_right,
                R.anim.anim_hc_exit_to_right,
            )
        }
    }

    override fun finish() {
        super.finish()

        // Applied after super.finish so the exit slides down to the bottom instead of using the
        // default transition.
        overridePendingTransition(
            R.anim.anim_hc_none,
            R.anim.anim_hc_slide_out_bottom
        )
    }

    override fun onBackPressed() {
        try {
            val fragments: List<Fragment?> = supportFragmentManager.fragments
            when (fragments.lastOrNull()) {
                is ChatFragment -> {

                    onBackPressedDispatcher.onBackPressed()
                }
                is KnowledgeBaseContainerFragment -> {
                    val kbFragment =
                        fragments.last() as? KnowledgeBaseContainerFragment

                    // The knowledge base fragment keeps its own back stack; the activity closes
                    // only once that stack is empty.
                    if (kbFragment?.hasBackStack() == true) {
                        onBackPressedDispatcher.onBackPressed()
                    } else {
                        onAction()
                    }
                }
                else -> {
                    onAction()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = HcMainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        vm.setTheme(getChatTheme())

        // The placeholder stays visible until showDefaultScreen hides it.
        showLoading()

        applyTheme(viewModel.options.theme)

        // If not ready yet, the screen stays on the loading placeholder until stateReceiver sees
        // READY. That receiver is registered only between onResume and onPause.
        if (SyneVik.state.isReady()) {
            showDefaultScreen()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registrations in onResume, so both receivers are active only while the
        // activity is resumed.
        unregisterReceiver(stateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
    }

    override fun onResume() {
        super.onResume()

        viewModel.refreshChats()
        viewModel.loadUnreadChatsCount()

        registerReceiver(stateReceiver, IntentFilter("HC_STATE"))
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter("HC_BROADCAST"))
    }

    private fun showDefaultScreen() {
        // Returns early once any fragment exists, so the second of the two triggers (onCreate when
        // already ready, or the READY broadcast) adds nothing. Fragments restored after recreation
        // also block this, so display mode and intent handling are not re-run then.
        if (supportFragmentManager.fragments.isNotEmpty()) return

        displayMode = viewModel.displayMode
        binding.progressView.setPlaceholderShown(false)
        applyDisplayMode(displayMode)
        handleIntent(intent)
    }

    private fun showBaseFragment(viewType: Int) {
        // 0 shows the chats list; any other value shows the knowledge base container, which has
        // its own powered-by strip.
        binding.brandingView.isVisible = viewType == 0 && viewModel.isChatEnabled
        if (viewType == 0) {
            supportFragmentManager.showOrAddFragment(
                R.id.fragment_container,
                BaseChatsFragment.newInstance(),
                "HcBaseChatsFragment",
                R.anim.anim_hc_none,
                R.anim.anim_hc_none,
            )
        } else {
            supportFragmentManager.showOrAddFragment(
                R.id.fragment_container,
                KnowledgeBaseContainerFragment.newInstance(),
                "HcKbBaseArticleFragment",
                R.anim.anim_hc_none,
                R.anim.anim_hc_none,
            )
        }
    }

    override fun openChat(
        chatId: Int?,
        tags: Set<Int>?,
        hasOnlyHistory: Boolean,
        startGreeting: Boolean,
        hasKb: Boolean,
        hasChat: Boolean,
        hasAi: Boolean,
        newArticle: Uri?,
        articleId: String?,
        isFromNotification: Boolean,
        unreadCount: Int
    ) {

        val chatFragment =
            ChatFragment.newInstance(
                chatId = chatId ?: -1,
                agents = tags,
                isClosed = hasOnlyHistory,
                isBroadcast = hasKb,
                userHave = hasChat,
                isBotLocked = hasAi,
                unreadChatsCount = unreadCount
            )

        supportFragmentManager.addFragmentWithAnimation(
            R.id.chat_fragment_container,
            chatFragment,
            tag = "HcChatFragment",
            enterAnim = if (isFromNotification) R.anim.anim_hc_enter_from_right else R.anim.anim_hc_fade_in,
            exitAnim = R.anim.anim_hc_exit_to_right,
        )
    }

    override fun onAction() {
        // Falls back to the list screen name when no fragment is attached, so trackScreen always
        // gets a tag.
        val tag = supportFragmentManager.getLastFragmentTag() ?: "HCChatsListFragment"
        viewModel.trackScreen(tag)
        finish()
    }

    fun applyTheme(theme: HCTheme) {
        val theme = viewModel.options.theme

        window.decorView.setBackgroundColor(resolveColor(theme.chatArea.backgroundColor))

        theme.toolbarArea.statusBarColor?.let {
            setStatusBarColor(resolveColor(it))
        }

        // The navigation bar takes the message area background so it matches the bottom of the
        // screen.
        window.navigationBarColor = resolveColor(theme.messageArea.backgroundColor)

        with(binding) {
            progressView.setProgressColor(resolveColor(theme.chatArea.progressViewsColor))
            progressView.setPlaceholderColor(getOnColor(resolveColor(theme.messageArea.backgroundColor)))

            brandingView.setTheme(viewModel.options.theme)
            // Branding is hidden whenever chat is disabled.
            brandingView.isGone = !viewModel.isChatEnabled

            brandingView.setOnClickListener(
                ::onBrandingClick
            )

            bottomOutline.setBackgroundColor(resolveColor(theme.messageArea.outlineColor))
        }
    }

    private fun applyDisplayMode(mode: ChatsDisplayMode) {
        with(binding) {
            when (mode) {
                ChatsDisplayMode.CHAT_ONLY,
                ChatsDisplayMode.KB_ONLY -> {
                    if (mode == ChatsDisplayMode.KB_ONLY) {
                        bottomOutline.isVisible = false
                        navigationChatKb.isVisible = false
                        showBaseFragment(1)
                    } else {
                        bottomOutline.isVisible = false
                        navigationChatKb.isVisible = false
                        showBaseFragment(0)
                    }
                }

                ChatsDisplayMode.KB_FIRST,
                ChatsDisplayMode.CHAT_FIRST -> {
                    bottomOutline.isVisible = true
                    navigationChatKb.isVisible = true

                    (navigationChatKb.apply {
                        // Clearing first keeps repeated calls from stacking duplicate tabs.
                        removeAllViews()

                        addView(createNavTab(0))
                        addView(createNavTab(1))

                        // onNavItemClick reads each tab's Int tag, which createNavTab sets to its
                        // view type.
                        children.forEach { tab ->
                            tab.setOnClickListener(::onNavItemClick)
                        }
                    })

                    // KB_FIRST selects tab 1 (knowledge base); CHAT_FIRST selects tab 0 (chats).
                    val tabId = when (mode) {
                        ChatsDisplayMode.KB_FIRST -> 1
                        ChatsDisplayMode.CHAT_FIRST -> 0
                        else -> 0
                    }

                    showBaseFragment(tabId)

                    updateTabSelection(navigationChatKb, tabId)
                }
            }
        }
    }

    private fun onNavItemClick(view: View) {
        binding.navigationChatKb.let { layout ->
            updateTabSelection(layout, view.tag)
            showBaseFragment(view.tag as Int)
        }
    }

    private fun updateChatIndicator(unreadCount: Int) {
        binding.navigationChatKb.let {
            // Tab 0 is the chat tab; its badge shows whenever the unread count is above zero.
            setTabIndicator(it, 0, unreadCount > 0)
        }
    }

    private fun onBrandingClick(view: View) {
        // Clicks act only while the branding view is fully opaque.
        if (view.alpha == 1f) openPoweredByLink()
    }

    private fun showLoading() {
        binding.progressView.setPlaceholderShown(true)
    }

    private fun createNavTab(viewType: Int): View {
        val backgroundColor = resolveColor(viewModel.options.theme.chatArea.backgroundColor)

        val iconResId: Int
        val labelResId: Int

        // Only 0 (chat) and 1 (knowledge base) are valid; any other value throws
        // IllegalStateException.
        when (viewType) {
            0 -> {
                iconResId = R.drawable.ic_hc_message_circle
                labelResId = R.string.hc_type_chat
            }
            1 -> {
                iconResId = R.drawable.ic_hc_search_large
                labelResId = R.string.hc_type_kb
            }
            else -> error("Unknown view type")
        }

        return LinearLayout(this).apply {
            tag = viewType

            val padding = dpToPx(6)

            // Zero width with weight 1 gives every tab an equal share of the bar.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)

            addView(
                FrameLayout(context).apply {
                    val size = dpToPx(32)
                    layoutParams = LinearLayout.LayoutParams(
                        size,
                        size,
                        1f
                    )

                    addView(AppCompatImageView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setImageResource(iconResId)
                        tag = "icon"
                    })

                    // A 12dp badge inset 1dp in the top-end corner of the 32dp icon frame. It
                    // starts hidden and is shown by setTabIndicator.
                    addView(AppCompatImageView(context).apply {
                        val size = dpToPx(12)
                        val padding = dpToPx(1)
                        layoutParams =
                            FrameLayout.LayoutParams(size, size).apply {
                                gravity = Gravity.END
                                setMargins(padding, padding, padding, padding)
                            }

                        tag = "indicator"
                        visibility = View.GONE
                        setImageDrawable(
                            createIndicatorDrawable(
                                Color.parseColor("#ff6464"),
                                backgroundColor
                            )
                        )
                    })
                }
            )


            addView(
                TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, context.dpToPx(2), 0, 0)
                    }
                    tag = "text"
                    gravity = Gravity.CENTER
                    textSize = 10F
                    typeface = ResourcesCompat.getFont(
                        context,
                        R.font.open_sans_medium
                    )
                    isAllCaps = false
                    setText(labelResId)
                }
            )
        }
    }

    private fun updateTabSelection(layout: LinearLayout, tag: Any?) {
        // Tags are compared with equals, so a boxed Int from view.tag matches the Int view type.
        layout.children.forEach { tab ->
            updateTabColors(tab, tab.tag == tag)
        }
    }

    private fun updateTabColors(tab: View, isActive: Boolean) {
        val chatAreaBackgroundColor =
            resolveColor(viewModel.options.theme.chatArea.backgroundColor)

        // The active tab uses the theme's main color. Inactive tabs use a color derived from the
        // on-color of the chat background.
        val color =
            if (isActive)
                resolveColor(viewModel.options.theme.mainColor)
            else
                ColorUtils.setAlphaComponent(getOnColor(chatAreaBackgroundColor), 100)

        val icon: ImageView = tab.findViewWithTag("icon")
        val text: TextView = tab.findViewWithTag("text")

        // SRC_IN keeps the icon's shape and replaces its color with the tab color.
        icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        text.setTextColor(color)
    }

    private fun setTabIndicator(layout: LinearLayout, tag: Any, show: Boolean) {
        layout.children.find { it.tag == tag }?.let {
            layout.findViewWithTag<AppCompatImageView>("indicator").isVisible = show
        }
    }

    private fun createIndicatorDrawable(
        @ColorInt indicatorColor: Int,
        @ColorInt backgroundColor: Int
    ): Drawable {
        // The 2dp stroke uses the chat background color, so the dot is ringed off from the icon
        // beneath it.
        return DrawableBuilder()
            .oval()
            .strokeWidth(dpToPx(2))
            .strokeColor(backgroundColor)
            .solidColor(indicatorColor)
            .build()
    }

    private fun handleIntent(intent: Intent?) {
        val id = intent?.extras?.getInt("id")
        val isBroadcast = intent?.extras?.getBoolean("isBroadcast")

        // In KB_ONLY mode launch extras never open a chat. displayMode stays CHAT_ONLY until
        // showDefaultScreen runs, so an intent arriving earlier is handled as CHAT_ONLY.
        if (displayMode == ChatsDisplayMode.KB_ONLY) return

        // Bundle.getInt returns 0 when "id" is absent, so a missing or non-positive id becomes
        // null. id is also null when the intent has no extras.
        applyLaunchParams(viewModel.buildListState(if (id != null && id <= 0) null else id, isBroadcast = isBroadcast))
    }

    private fun applyLaunchParams(s: ChatListState) {
        val isChatsEnabled = s.chatsEnabled

        // A chat opens when the state carries a chat id, or when chats are disabled in CHAT_ONLY
        // mode.
        val navigateToChat = (!isChatsEnabled && displayMode == ChatsDisplayMode.CHAT_ONLY) || s.hasChatId()
        // Looked up before the calls below, so isFromNotification reflects whether a chat was
        // already open when this intent arrived.
        val currentChatFragment = supportFragmentManager.findFragmentByTag("HcChatFragment") as ChatFragment?

        if (currentChatFragment != null) supportFragmentManager.popBackStackImmediate()

        if (navigateToChat) {
            openChat(
                chatId = s.chatId,
                hasKb = s.kbEnabled,
                hasChat = isChatsEnabled,
                isFromNotification = currentChatFragment != null,
            )
        }
    }

    private fun getChatTheme(): HCTheme = viewModel.options.theme

    companion object {

        fun createIntent(context: Context): Intent =
            Intent(context, SyneVikMainActivity::class.java)
    }
}
