package com.synevik.library

import android.os.Handler
import android.os.Looper
import android.util.SparseArray

/**
 * Debounces per id: a batch is delivered once no new message id has arrived for delayMillis. With
 * the 300 ms default, ids added at 0, 100 and 250 ms go out together at 550 ms.
 */
class TimedBatcher(private val delayMillis: Long = 300, private val listener: BatchListener) {

    /**
     * Posting to the main looper means every batch runs, and reaches the listener, on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /** All pending [ReadBatch]es, keyed on their id. */
    private val batches = SparseArray<ReadBatch?>()

    /** A mechanism by which to remove the provided [ReadBatch] from [batches]. */
    private val removeBatchCallback = { id: Int ->
        try {
            batches.remove(id)
        } catch (ex: Exception) {
        }
    }

    /** Adds [messageId] to the batch for [id] and reschedules that batch after [delayMillis]. */
    fun scheduleRead(id: Int, messageId: Int) {
        batches.get(id)
            .let { batch ->
                batch ?: ReadBatch(id, listener, removeBatchCallback).also { batches.put(id, it) }
            }
            .also { batch ->
                batch.addMessageId(messageId)
                // Cancelling before reposting restarts the delay on each new id, rather than
                // running the batch once per id.
                handler.removeCallbacks(batch)
                handler.postDelayed(batch, delayMillis)
            }
    }

    interface BatchListener {
        /** Called with the batched [messageIds] collected for [id]. */
        fun onMessagesSent(id: Int, messageIds: List<Int>)
    }

    class ReadBatch(private val chatId: Int, private val listener: BatchListener, private val removeItselfCallback: (Int) -> Unit) : Runnable {

        private val messageIds: MutableList<Int> = mutableListOf()

        override fun run() {
            // The listener receives the batch's own mutable list, not a copy.
            listener.onMessagesSent(chatId, messageIds)
            // Removing after delivery means the next scheduleRead for this id starts a fresh,
            // empty batch.
            removeItselfCallback(chatId)

            Logger.log("HCReadMessagesHandler", "messagesSent: $chatId, ids: $messageIds")
        }

        fun addMessageId(id: Int) {
            this.messageIds.add(id)
        }
    }

    companion object
}
