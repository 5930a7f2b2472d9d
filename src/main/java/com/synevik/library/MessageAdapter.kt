/*
 * Builds RecyclerView view holders for chat message types and relays user events from those
 * holders to an outside listener. setupViewPool creates the ViewPool once, then launches a
 * main-dispatcher coroutine that asks the pool to fetch holders for every MenuType except NONE
 * through createViewHolder. createViewHolder sets up the inflater and layout resolver from the
 * first parent's context and inflates a row layout, plus an inner content layout for most types.
 * It then picks the holder class by type. Holders get this adapter as their MessageListener, so
 * each callback passes through it to whichever listener is currently set.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class MessageAdapter : MessageListener, CoroutineScope {

    /**
     * Coroutines launched from this scope run on Dispatchers.Main under a SupervisorJob, which is
     * built anew on each read of this getter.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    /**
     * It is assigned only by setupViewPool; reading it earlier throws because it is lateinit.
     */
    lateinit var viewPool: ViewPool
        private set

    /** Messages that arrive out of order are moved after the newest shown one. */
    var shouldAdjustTimestamps: Boolean = true

    private lateinit var inflater: LayoutInflater
    /**
     * setThemeController must be called before createViewHolder builds any text row, or this
     * lateinit read throws.
     */
    private lateinit var themeController: ThemeController
    private lateinit var layoutsRtlController: MessageLayoutResolver
    /**
     * While this is null, event callbacks do nothing, profile getters return null and
     * isInteractionEnabled returns false.
     */
    private var listener: MessageListener? = null

    fun clearListener() {
        this.listener = null
    }

    /**
     * The pool is created only on the first call, but view types are requested again on every
     * call.
     */
    fun setupViewPool(context: Context) {
        if (!::viewPool.isInitialized) {
            viewPool = ViewPool(context, this).apply { create() }
        }
        loadViewTypes(viewPool)
    }

    /**
     * The resolver and inflater are built once from the first parent's context; later parents
     * reuse them.
     */
    private fun initLayoutState(parent: ViewGroup) {
        if (!::layoutsRtlController.isInitialized) {
            layoutsRtlController =
                MessageLayoutResolver(parent.context.resources.getBoolean(R.bool.hc_ltr))
        }
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
    }

    fun setListener(listener: MessageListener) {
        this.listener = listener
    }

    fun setThemeController(themeController: ThemeController) {
        this.themeController = themeController
    }

    /**
     * Launches one coroutine that walks every MenuType but NONE in declaration order. For each
     * type it asks the loader to fetch items with the type's view type and span count. Each holder
     * is built through createViewHolder.
     */
    private fun loadViewTypes(gatewayReference: PageLoader) {
        launch {
            MenuType.values().filter {
                it != MenuType.NONE
            }.forEach {
                gatewayReference.fetchItems(it.viewType(), it.spanCount()) { group, i ->
                    withContext(coroutineContext) {
                        createViewHolder(group, i)
                    }
                }
            }
        }
    }

    fun createViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // This must run before inflation, because inflateWithContainer and inflateItemView read
        // the lateinit inflater and resolver.
        initLayoutState(parent)
        val type = MenuType.fromViewType(i)
        val itemView = inflateWithContainer(parent, type)
        val isFromAgent = type.isFromAgent()
        // Every message row, the agent's and the customer's, is a text row with its parts.
        return when {
            type.isProgress() -> LoadingViewHolder(itemView)
            type.isSystem() -> SystemMessageViewHolder(itemView)
            else -> GroupChatTextViewHolder(itemView, themeController, isFromAgent, this)
        }
    }

    private fun inflateWithContainer(parent: ViewGroup, v: MenuType): View {
        val itemView = inflateItemView(parent, v)
        // The inner layout is skipped only when the type both has a full layout and is an agent
        // message; every other type gets one.
        if (!v.hasFullLayout() || !v.isAgentMessage()) {
            val customLayout = layoutsRtlController.getLayoutFor(v)
            val vFrameLayout = itemView.findViewById<FrameLayout>(R.id.content_container)
            // If the row has no content_container, the inner layout is not added and the bare row
            // is returned.
            vFrameLayout?.addView(
                inflater.inflate(
                    customLayout,
                    vFrameLayout,
                    false
                )
            )
        }
        return itemView
    }

    private fun inflateItemView(parent: ViewGroup, viewTypes: MenuType): View {
        // Agent-side or agent-originated types use a side layout chosen by isAgentSide; the rest
        // use a per-type message layout. attachToRoot is false because RecyclerView attaches rows
        // itself.
        return if (viewTypes.isAgentSide() || viewTypes.isFromAgent()) {
            inflater.inflate(
                layoutsRtlController.getSideLayout(viewTypes.isAgentSide()),
                parent,
                false
            )
        } else {
            inflater.inflate(layoutsRtlController.getMessageLayout(viewTypes), parent, false)
        }
    }

    /**
     * Each callback is forwarded unchanged. Because holders hold this adapter rather than the
     * outer listener, that listener can be swapped or cleared without rebuilding holders.
     */
    override fun onMessageClick(articleId: String?, model: ChatMessage) {
        listener?.onMessageClick(articleId, model)
    }

    override fun onArticleClick(article: ChatMessage.Article) {
        listener?.onArticleClick(article)
    }

    override fun loadArticle(cardLayout: Int, callback: (ChatMessage.Article) -> Unit) {
        listener?.loadArticle(cardLayout, callback)
    }

    override fun getAgentProfile(integerValue: Int?): AgentProfile? =
        listener?.getAgentProfile(integerValue)

    override fun getCurrentAgentProfile(): AgentProfile? =
        listener?.getCurrentAgentProfile()

    override fun onContentClick(v: String?, id: ChatMessage.Label.Type?, title: Int?) {
        listener?.onContentClick(v, id, title)
    }

    override fun onContentLongClick(
        inputType: String?,
        key: ChatMessage.Label.Type?,
        typeName: Int?
    ) {
        listener?.onContentLongClick(inputType, key, typeName)
    }

    override fun onCardNumberClick(cardNumber: String) {
        listener?.onCardNumberClick(cardNumber)
    }

    override fun onContentAction(webSettingsMap: String?, inputFields: ChatMessage.Label.Type?, nameString: Int?) {
        listener?.onContentAction(webSettingsMap, inputFields, nameString)
    }

    override fun getDefaultAgentProfile(): AgentProfile? =
        listener?.getDefaultAgentProfile()

    override fun onRetryClick() {
        listener?.onRetryClick()
    }

    /**
     * With no listener set, interaction is reported as disabled.
     */
    override fun isInteractionEnabled(): Boolean =
        listener?.isInteractionEnabled() ?: false

    override fun onAttachmentClick(
        v: String?,
        type: String?,
        value: FileAttachment?,
        message: ChatMessage
    ) {
        listener?.onAttachmentClick(v, type, value, message)
    }

    override fun onFileClick(
        linkText: String?,
        checkboxList: FileAttachment?,
        name: String?
    ) {
        listener?.onFileClick(linkText, checkboxList, name)
    }

    override fun onContentDetailsClick(type: String?,
                   it: String?,
                   key: String?,
                   callback: String?,
                   message: String?,
                   accessories: ChatMessage.Label.Type?,
                   title: Int?) {
        listener?.onContentDetailsClick(type, it, key, callback, message, accessories, title)
    }

    override fun loadVideoPreview(viewIdentifier: String?, callback: (VideoPreviewModel) -> Unit) {
        listener?.loadVideoPreview(viewIdentifier, callback)
    }

    /**
     * This is the count passed to fetchItems next to the view type. For example, TEXT_AGENT is
     * fetched with 30 and SYSTEM-like or any other type with 2.
     */
    private fun MenuType.spanCount(): Int {
        return when (this) {
            MenuType.TEXT_CUSTOMER,
            MenuType.TEXT_AGENT -> 30

            else -> 2
        }
    }
}
