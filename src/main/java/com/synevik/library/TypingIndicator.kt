/*
 * Tracks the agents currently typing and reports their text, coloured when a typingColor is given,
 * to a listener. Each addTypingUser call posts a removal task on the main looper after the delay,
 * and a repeat for the same server id restarts that timer. When the task runs, the agent is
 * dropped and the listener gets the new text, which is rebuilt from users on every read.
 */
package com.synevik.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import androidx.annotation.ColorInt
import kotlin.reflect.KProperty

class TypingIndicator(
    private val context: Context,
    private val listener: TypingListener,
    private val delay: Long = 2000,
    @ColorInt private val typingColor: Int? = null
) {

    interface TypingListener {
        fun onTypingTextChanged(text: SpannableString?)
    }

    /**
     * Callers fill this through the getter. It only decides whether a lone typing agent gets the
     * count-0 text.
     */
    var typingUserIds: MutableList<Int> = mutableListOf()
        private set
    /**
     * addTypingUser ignores agents whose server id is listed here, until clearTyping runs.
     */
    private val pendingUserIds = mutableListOf<Int>()

    private val pluralsTyping = R.plurals.hc_typing

    /**
     * Holds the removal task for each server id; its presence means the agent is already in users.
     */
    private val runnables = SparseArray<Runnable>()
    private val users = ArrayList<AgentProfile>()
    private val handler = Handler(Looper.getMainLooper())

    private var agentTypingText: SpannableString? by AgentTypingTextDelegate()

    companion object

    private fun buildQuantityText(plurals: Int, count: Int): String {
        return context.resources.getQuantityString(plurals, count)
    }

    /**
     * Drops all state and cancels every posted removal without notifying the listener.
     */
    fun clearTyping() {
        typingUserIds.clear()
        pendingUserIds.clear()
        runnables.clear()
        users.clear()
        handler.removeCallbacksAndMessages(null)
    }

    fun addPendingIds(vararg ids: Int) {
        pendingUserIds.addAll(ids.toList())
    }

    fun addTypingUser(user: AgentProfile?) {
        user ?: return
        if (!pendingUserIds.contains(user.getServerId())) {
            val r = runnables[user.getServerId()]
            // For an agent already present, the pending removal is pushed back by the full delay
            // instead of adding the agent again.
            if (r != null) {
                handler.removeCallbacks(r)
                handler.postDelayed(r, delay)
            } else {
                RemoveUserTask(user).also {
                    runnables.put(user.getServerId(), it)
                    handler.postDelayed(it, delay)
                    users.add(user)
                }
            }

            listener.onTypingTextChanged(agentTypingText)
        }
    }

    private inner class AgentTypingTextDelegate {
        private var value: SpannableString? = null

        /**
         * Ignores the stored value and builds fresh text each time. For two agents shown as X and
         * Y it yields "X, Y " followed by the quantity string for 2, because the loop leaves a
         * space after the last name.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): SpannableString? {
            if (users.isEmpty()) {
                return null
            } else {
                val text: String =
                    if (users.size == 1 && typingUserIds.contains(users[0].getServerId())) {
                        buildQuantityText(pluralsTyping, 0)
                    } else {
                        buildString {
                            for (i in 0..users.size.minus(1)) {
                                append(users[i].getDisplayName(true))
                                if (i != users.size - 1) append(",")
                                append(" ")
                            }
                            append(buildQuantityText(pluralsTyping, users.size))
                        }
                    }
                val content = SpannableString(text)
                value = content
                typingColor?.let {
                    content.setSpan(
                        ForegroundColorSpan(typingColor),
                        0,
                        text.length,
                        Spanned.SPAN_COMPOSING
                    )
                }
                return content
            }
        }

        /**
         * Colours the given text across its whole length. getValue does not read the stored value
         * back.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, text: SpannableString?) {
            text?.let {
                typingColor?.let { color ->
                    text.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        text.length,
                        Spanned.SPAN_COMPOSING
                    )
                }
            }
            value = text
        }
    }

    /**
     * Runs on the main thread once an agent's delay passes without a new typing event.
     */
    private inner class RemoveUserTask(val user: AgentProfile) : Runnable {
        override fun run() {
            users.remove(user)
            runnables.remove(user.getServerId())
            listener.onTypingTextChanged(agentTypingText)
        }
    }
}
