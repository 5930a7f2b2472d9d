/*
 * Forwards app-facing calls to a ChatSession resolved lazily through Koin, and starts the
 * library's activities from the given Context. Most methods are single delegations, so their
 * behavior lives in ChatSession. The facade itself adds callback wrapping, intent flags, open
 * animations, and reads of static chat and notification state. The session is looked up on the
 * first getCore call, not at construction.
 */
package com.synevik.library

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SyneVikFacade(private val context: Context) : KoinComponent {

    /**
     * Resolves injections from the koin value instead of the global Koin context, and inject below
     * relies on this.
     */
    override fun getKoin(): Koin {
        return koin
    }

    fun login(
        organisation: String,
        recordId: Int,
        secret: String,
        user: HCUser?,
        callback: Callback<Any>?,
        options: HCOptions?
    ) {
        getCore().initialize(
            organisation, recordId, secret, user, callback, options
        )
    }

    fun logout() {
        // Maps to sendCloseBroadcast, not to ChatSession.logout, which backs setPushEnabled
        // instead.
        getCore().sendCloseBroadcast()
    }

    fun fetchToken(value: String?, ignoreCurrent: Boolean, callback: Callback<String>?) {
        getCore().sendMessage(value, ignoreCurrent, callback)
    }

    fun getToken(): String? {
        // Returns whatever getChatUrl gives, which may be null.
        return getCore().getChatUrl()
    }

    fun clearSession() {
        getCore().restartSession()
    }

    fun updateUser(
        user: HCUser?,
        shouldReplace: Boolean,
        dispatch: Boolean,
        callback: Callback<HCUser>?
    ) {
        // Wraps the optional callback so the session always receives a non-null one, and a null
        // callback simply drops the result.
        getCore().updateUser(user, shouldReplace, dispatch, object : Callback<HCUser>() {
            override fun onSuccess(result: HCUser) {
                callback?.onSuccess(result)
            }

            override fun onError(message: String) {
                callback?.onError(message)
            }
        })
    }

    fun init(options: HCOptions?, callback: Callback<Any>? = null) {
        getCore().updateOptions(options)
        openMainScreen(callback)
    }

    private fun openMainScreen(callback: Callback<Any>?) {
        @Suppress("UNCHECKED_CAST")
        (callback as Callback<Any?>?)?.onSuccess(null)
        val data = SyneVikMainActivity.createIntent(context)
        // NEW_TASK lets the start work from a non-Activity context such as the application, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        data.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        val options = ActivityOptions.makeCustomAnimation(
            context,
            R.anim.anim_hc_slide_in_bottom,
            R.anim.anim_hc_none
        )
        context.startActivity(data, options.toBundle())
    }

    fun openArticle(articleKey: Int) {
        val data = HcKbArticleActivity.createIntent(context, articleKey)
        data.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        val options = ActivityOptions.makeCustomAnimation(
            context,
            R.anim.anim_hc_slide_in_bottom,
            R.anim.anim_hc_none
        )
        context.startActivity(data, options.toBundle())
    }

    fun getUnreadCount(callback: Callback<Int>) {
        getCore().getUnreadCount(callback)
    }

    fun handlePushMessage(message: RemoteMessage, intents: List<Intent>?) {
        context.showNotification(message, intents)
    }

    fun isChatAvailable() = ChatFragment.isChatResumed()

    fun getTheme() = getCore().getTheme3()

    fun getState() = getCore().getState()

    fun getUser() = getCore().getCurrentUser()

    fun isNotificationsEnabled() = NotificationState.isEnabled()

    fun setPushEnabled(isEnabled: Boolean, callback: Callback<Any>?) {
        // Enabling or disabling push goes through ChatSession.logout, with the flag passed as its
        // first argument.
        getCore().logout(isEnabled, callback)
    }

    fun isReady() = getCore().getState() == SyneVik.State.READY

    fun trackEvent(eventName: String, eventData: Map<String, Any>?, callback: Callback<Any>?) {
        getCore().trackEvent(eventName, eventData, callback)
    }

    private val coreLazy = inject<ChatSession>()

    private fun getCore(): ChatSession = coreLazy.value
}
