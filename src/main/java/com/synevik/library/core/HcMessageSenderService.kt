/*
 * Handles inline replies typed into a notification. It reads the reply text from RemoteInput,
 * sends it as a chat message, marks the chat read in the background and cancels that chat's
 * notifications. Dependencies come lazily from the Koin container held by KoinHolder.
 */
package com.synevik.library.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.RemoteInput
import com.synevik.library.ChatMessageSender
import com.synevik.library.Logger
import com.synevik.library.SupportRepository
import com.synevik.library.cancelNotifications
import com.synevik.library.KoinHolder
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class HcMessageSenderService : Service(), KoinComponent {

    private val replySender by inject<ChatMessageSender>(named("hc_sdk"))
    private val messageSender by inject<SupportRepository>()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Only the reply action is handled; other or null intents fall through to the default
        // return.
        if (intent != null && intent.action == "hc_action_reply") {

            val resultBundle = RemoteInput.getResultsFromIntent(intent)

            if (resultBundle != null) {
                val inputString =
                    resultBundle.getString("HC_EXTRA_TEXT_REPLY")
                // A missing item id falls back to 0.
                val id = intent.getIntExtra("HC_EXTRA_ITEM_ID", 0)
                val isBroadcast = intent.getBooleanExtra("HC_IS_BROADCAST", false)

                // A null reply string skips sending, marking read and cancelling.
                inputString?.let {
                    replySender.sendTextMessage(id, it, isRead = isBroadcast)
                    sendReply(id, isBroadcast)
                    this@HcMessageSenderService.cancelNotifications(id)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun sendReply(id: Int, isBroadcast: Boolean) {
        // readChat runs asynchronously in the sender's coroutine scope; failures are logged, not
        // rethrown.
        replySender.launch {
            try {
                messageSender.readChat(id, isBroadcast)
            } catch (e: Exception) {
                Logger.e("HcMessageSenderService", e)
            }
        }
    }

    /**
     * Both inject delegates resolve through this container.
     */
    override fun getKoin(): Koin {
        return KoinHolder.get()
    }

    companion object
}
