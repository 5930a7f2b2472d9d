package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * [TextWatcher] that allows to catch the moment, when the user has stopped typing the text for
 * some time.
 *
 * [delayMillis] - defines the amount of time in milliseconds, needed to wait for before triggering the action [action].
 * [action] - the function to run once the user has stopped typing for [delayMillis] milliseconds.
 */

class DebouncedTextWatcher(val delayMillis: Long, val action: () -> Unit) : Handler(Looper.getMainLooper()), TextWatcher {
    /**
     * One Runnable instance is kept so removeCallbacks can find and drop the pending check.
     */
    private val checkRunnable = Runnable { onTimerElapsed() }
    private var lastTriggerTime = 0L

    private fun onTimerElapsed() {
        // allows the callback to run up to 500 ms early
        if (System.currentTimeMillis() > lastTriggerTime + delayMillis - 500) {
            action()
        }
    }

    private fun restartTimer() {
        lastTriggerTime = System.currentTimeMillis()
        postDelayed(checkRunnable, delayMillis)
    }

    private fun cancelTimer() {
        removeCallbacks(checkRunnable)
    }

    override fun afterTextChanged(editable: Editable?) {
        restartTimer()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // TextWatcher calls onTextChanged before afterTextChanged for each edit, so the pending
        // check is removed before a new one is posted, leaving at most one queued.
        cancelTimer()
    }

    companion object
}
