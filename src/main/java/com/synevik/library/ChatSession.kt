package com.synevik.library

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import kotlinx.coroutines.launch

/**
 * The session behind SyneVik's public calls (SyneVikFacade resolves it from the SDK's Koin):
 * the organization's application, this device and its customer, the host's options, unread
 * chats, events and logout. Each change of state goes to the host as the HC_STATE broadcast.
 */
internal class ChatSession(
    context: Context,
    repository: ChatSessionManager,
    private val messageSender: ChatMessageSender
) : BaseChatViewModel(context, repository) {

    @Volatile
    private var state: SyneVik.State = SyneVik.State.IDLE

    fun getState(): SyneVik.State = state

    private fun setState(newState: SyneVik.State) {
        state = newState
        sendState(context, newState)
    }

    /**
     * Registers the application and this device with its customer, loads the application's
     * settings and keeps the options; READY when all went through. Without a user the stored
     * customer goes on, as in restartSession (the customer's user id can't change before logout).
     */
    fun initialize(
        organization: String,
        applicationId: Int,
        secret: String,
        user: HCUser?,
        callback: Callback<Any>?,
        options: HCOptions?
    ) {
        start(InitModel(organization, applicationId, secret), user ?: repository.currentUser, options ?: options(), callback)
    }

    /**
     * Starts again the session stored by an earlier initialize, e.g. after the process restarted;
     * without one the SDK stays IDLE.
     */
    fun restartSession() {
        val application = repository.applicationInfo ?: return
        start(application, repository.currentUser, options(), null)
    }

    private fun start(application: InitModel, user: HCUser?, options: HCOptions, callback: Callback<Any>?) {
        setState(SyneVik.State.LOADING)
        launch {
            try {
                repository.updateApplication(application)
                repository.setOptions(options)
                repository.loadAppSettings(true)
                val customer = repository.updateUser(loadUserInfo(user).data, false)
                repository.refreshHasChats()
                setState(if (customer?.blocked == true) SyneVik.State.ERROR_BLOCKED_USER else SyneVik.State.READY)
                callback?.onSuccess(state)
            } catch (e: Exception) {
                Logger.log("HCLog", e)
                setState(SyneVik.State.ERROR_INITIALIZATION)
                callback?.onError(e.message ?: "Initialization failed")
            }
        }
    }

    /**
     * Sends the customer's data; shouldReplace registers the device again instead of updating it.
     */
    fun updateUser(user: HCUser?, shouldReplace: Boolean, dispatch: Boolean, callback: Callback<HCUser>) {
        if (repository.applicationInfo == null) {
            callback.onError("SDK is not initialized")
            return
        }
        launch {
            try {
                val customer = repository.updateUser(loadUserInfo(user).data, shouldReplace)
                if (customer == null) {
                    callback.onError("Can't update user")
                    return@launch
                }
                if (dispatch && customer.blocked == true) setState(SyneVik.State.ERROR_BLOCKED_USER)
                repository.refreshHasChats()
                callback.onSuccess(customer)
            } catch (e: Exception) {
                callback.onError(e.message ?: "Can't update user")
            }
        }
    }

    fun updateOptions(options: HCOptions?) {
        if (options == null) return
        launch { repository.setOptions(options) }
    }

    fun getUnreadCount(callback: Callback<Int>) {
        launch {
            try {
                callback.onSuccess(repository.getUnreadCount())
            } catch (e: Exception) {
                callback.onError(e.message ?: "Can't load unread chats")
            }
        }
    }

    /**
     * sendImmediately sends the text as the customer's message now; otherwise it waits as the
     * draft of the next new chat.
     */
    fun sendMessage(text: String?, sendImmediately: Boolean, callback: Callback<String>?) {
        if (text.isNullOrBlank()) {
            callback?.onError("Message is empty")
            return
        }
        if (sendImmediately) {
            messageSender.sendTextMessage(chatId = null, text = text)
            callback?.onSuccess(text)
        } else {
            launch {
                repository.updateUserToken(NEW_CHAT_ID, text)
                callback?.onSuccess(text)
            }
        }
    }

    fun trackEvent(eventName: String, data: Map<String, Any>?, callback: Callback<Any>?) {
        launch {
            try {
                callback?.onSuccess(repository.sendRequest(eventName, data))
            } catch (e: Exception) {
                callback?.onError(e.message ?: "Can't track event")
            }
        }
    }

    /**
     * Ends the customer's session on the server and on the device; the SDK is IDLE afterwards.
     */
    fun logout(clearPush: Boolean, callback: Callback<Any>?) {
        launch {
            try {
                repository.syncUserData()
                repository.clearCustomerData()
                if (clearPush) repository.setPushEnabled(false)
                setState(SyneVik.State.IDLE)
                callback?.onSuccess(state)
            } catch (e: Exception) {
                callback?.onError(e.message ?: "Can't log out")
            }
        }
    }

    /**
     * Asks an open chat screen to close (SyneVikMainActivity listens for HC_BROADCAST).
     */
    fun sendCloseBroadcast() {
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("HC_BROADCAST").putExtra("type", "close"))
    }

    fun getChatUrl(): String? = repository.visitorToken

    fun getTheme3(): HCTheme = options().theme

    fun getCurrentUser(): HCUser? = repository.currentUser

    private fun options(): HCOptions = repository.options

    private companion object {
        const val NEW_CHAT_ID = 0
    }
}
