/*
 * Turns text edits into two listener signals: whether typing has started or stopped, and whether
 * the text is non-blank. For each edit, onTextChanged first cancels the pending stop check.
 * afterTextChanged then reports a start when needed, records the timing and reposts the check on
 * the main-thread handler. The check reports a stop once edits have paused long enough.
 */
package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

internal class DebouncedTextWatcher2(
    private val debounceMillis: Long = 1000,
    private val maxWaitMillis: Long = 2000L,
    private val listener: Listener
) : TextWatcher {

    private val handler = Handler(Looper.getMainLooper())
    private var lastInputTime = 0L
    private var typing = false
    private var typingStartTime = 0L
    private var hasText: Boolean = false

    private val timeoutTask = Runnable {
        val now = System.currentTimeMillis()
        // With the default 1000 ms debounce this passes once 500 ms have passed since the last
        // edit, which a check posted a full debounce later meets.
        val idleEnough = now > lastInputTime + debounceMillis - 500
        if (idleEnough) {
            typing = false
            listener.onTypingStateChanged(false)
        }
    }

    init {
        listener.onHasTextChanged(false)
    }

    /**
     * Drops every pending post, including the stop check, so no stop signal follows.
     */
    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) = Unit

    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        // Removing here, before afterTextChanged reposts, keeps at most one stop check pending.
        handler.removeCallbacks(timeoutTask)
    }

    override fun afterTextChanged(editable: Editable) {
        // A start is reported only for non-empty text on the first edit after a stop.
        if (editable.toString().isNotEmpty() && !typing) {
            listener.onTypingStateChanged(true)
        }

        if (!typing) {
            typingStartTime = System.currentTimeMillis()
        }
        val now = System.currentTimeMillis()
        // Default example: typing since t=0, the first edit after t=1500 resets the start and
        // repeats the true signal, so continuous typing re-reports about every 1.5 s.
        val maxTimeReached = now > typingStartTime + maxWaitMillis - 500

        if (maxTimeReached) {
            typingStartTime = System.currentTimeMillis()
            listener.onTypingStateChanged(true)
        }

        typing = true

        lastInputTime = System.currentTimeMillis()
        handler.postDelayed(timeoutTask, debounceMillis)

        when {
            // Whitespace-only text counts as empty, and the listener hears only transitions.
            editable.isBlank() && hasText -> {
                hasText = false
                listener.onHasTextChanged(false)
            }
            !editable.isBlank() && !hasText -> {
                hasText = true
                listener.onHasTextChanged(true)
            }
        }
    }

    companion object {}

    internal interface Listener {

        fun onTypingStateChanged(isTyping: Boolean)

        fun onHasTextChanged(hasText: Boolean)
    }
}
