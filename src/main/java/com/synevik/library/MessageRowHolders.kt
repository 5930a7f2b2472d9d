package com.synevik.library

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The "loading older messages" row at the end of the list. */
internal class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
        itemView.visibility = View.VISIBLE
    }
}

/** A system line in the chat (chat closed, rated, assigned ...): its text, centred. */
internal class SystemMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(message: ChatMessage2) {
        (itemView as TextView).text = message.text ?: message.markdownText
    }
}

/**
 * The chat list's shared pool of message rows, filled ahead of time so the first screen of
 * messages binds without inflating.
 */
internal class ViewPool(
    private val context: Context,
    private val factory: MessageAdapter,
) : RecyclerView.RecycledViewPool(), PageLoader {

    private val parent by lazy { FrameLayout(context) }

    /** Every row kind but NONE keeps up to [MAX_ROWS] spare rows. */
    fun create() {
        MenuType.values().filter { it != MenuType.NONE }.forEach { setMaxRecycledViews(it.viewType(), MAX_ROWS) }
    }

    /** Inflates spare rows of one kind (pageIndex) until [state] of them wait in the pool. */
    override suspend fun fetchItems(
        pageIndex: Int,
        state: Int,
        itemCallback: suspend (item: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder?
    ) {
        repeat(state - getRecycledViewCount(pageIndex)) {
            itemCallback(parent, pageIndex)?.let(::putRecycledView)
        }
    }

    companion object {
        private const val MAX_ROWS = 30
    }
}
