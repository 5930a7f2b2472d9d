/*
 * Routes each incoming Firebase push either to SyneVik's own broadcast path or out as a generic
 * notification event, and re-submits the SyneVik user when the token changes. Subclasses extend it
 * and must keep the super calls.
 */
package com.synevik.library.core

import androidx.annotation.CallSuper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.Logger
import com.synevik.library.PushDataModel
import com.synevik.library.broadcastMessage
import com.synevik.library.sendEventParcelable

open class HCFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Subclasses must call super, or SyneVik push routing is skipped.
     */
    @CallSuper
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        try {
            if (remoteMessage.isSyneVikMessage()) {
                Logger.d("HCDLog", "got push: ${remoteMessage.C()}")
                broadcastMessage(PushDataModel(remoteMessage))
            } else {
                // Pushes that are not SyneVik messages are forwarded whole under the
                // REMOTE_MESSAGE key for other listeners.
                sendEventParcelable(
                    this,
                    SyneVik.Event.ON_FIREBASE_NOTIFICATION,
                    mapOf("REMOTE_MESSAGE" to remoteMessage)
                )
            }
        } catch (e: Exception) {
            // Any failure is only printed, not rethrown.
            e.printStackTrace()
        }

    }

    @CallSuper
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Re-submits the current user after a token change.
        SyneVik.updateUser(SyneVik.user)
    }
}
