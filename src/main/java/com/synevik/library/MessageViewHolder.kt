package com.synevik.library

import android.graphics.Typeface
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A message row: keeps the message it shows, its bubble and sent/read state, and the screen's
 * listener its content reports to.
 */
internal abstract class MessageViewHolder(
    view: View,
    protected val themeController: ThemeController,
    private val isFromAgent: Boolean,
    protected val listener: MessageListener,
) : RecyclerView.ViewHolder(view) {

    /** The widest a message may be drawn, as the list measured it; null before the first layout. */
    var maxMessageWidth: Int? = null

    protected var currentMessage: ChatMessage? = null
        private set

    /** The customer's own side (true) or the agent's; the theme colours each side by it. */
    protected val author: Boolean
        get() = !isFromAgent

    protected val messageTypeface: Typeface? by lazy {
        ResourcesCompat.getFont(itemView.context, R.font.open_sans_regular)
    }

    private var lastReadMessageId: Int? = null

    fun setLastReadMessageId(id: Int?) {
        lastReadMessageId = id
    }

    /** The bubble's colour; 0 draws no bubble. */
    open fun backgroundFor(message: ChatMessage): Int = themeController.getBubbleColor(author)

    open fun bind(message: ChatMessage, isFromCache: Boolean, position: GroupPosition) {
        currentMessage = message
    }

    abstract fun unbind(message: ChatMessage?)

    abstract fun bindTheme(themeController: ThemeController)

    /** Bubble, sent state (a message not yet sent is dimmed) and read state (activated). */
    protected fun bindMessageState(message: ChatMessage) {
        val container = itemView.findViewById<View>(R.id.content_container) ?: itemView
        container.background = if (backgroundFor(message) == 0) null else themeController.getMessageBackground(author)
        itemView.alpha = if (message.isSent || message.id > 0) 1f else 0.5f
        itemView.isActivated = message.isRead || lastReadMessageId?.let { message.id in 1..it } == true
    }

    /** The message's own action (a retry of a failed message), while the screen takes input. */
    protected fun requestAction() {
        if (listener.isInteractionEnabled()) listener.onRetryClick()
    }
}
