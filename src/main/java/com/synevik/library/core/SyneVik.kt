package com.synevik.library.core

import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import androidx.annotation.Keep
import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.load
import com.synevik.library.DateTimeUtils
import com.synevik.library.FilePickerConfig
import com.synevik.library.SyneVikFacade
import com.synevik.library.ImageLoaderUtils2
import com.synevik.library.KoinBootstrap
import org.koin.core.logger.Level as KoinLogLevel
import com.synevik.library.R
import com.synevik.library.ServerConfig
import com.synevik.library.createNotificationChannel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.log
import com.synevik.library.utils.emojify.EmojiUtils
import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication

/**
 * Most public calls forward to router and do nothing while it is null, which is the case until
 * initService has run.
 */
@Keep
object SyneVik {

    const val TAG: String = "SyneVik"
    const val STATE: String = "HC_STATE"
    const val STATE_TYPE: String = "HC_STATE_TYPE"
    const val REMOTE_MESSAGE: String = "REMOTE_MESSAGE"
    const val EVENTS: String = "HC_EVENTS"
    const val EVENT_TYPE: String = "HC_EVENT_TYPE"
    const val EVENT_DATA: String = "HC_EVENT_DATA"
    const val SCREEN_TYPE: String = "HC_SCREEN_TYPE"
    const val URL: String = "HC_URL"
    const val UNREAD_CHATS: String = "UNREAD_CHATS"

    /**
     * Check with this::koinApp.isInitialized before reading; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var koinApp: KoinApplication
    private var router: SyneVikFacade? = null

    @Keep
    enum class Event {
        FIRST_MESSAGE,
        SCREEN_CLOSED,
        SCREEN_OPENED,
        CHAT_CREATED,
        MESSAGE_SENDING,
        ON_IMAGE_URL,
        ON_FILE_URL,
        ON_ANY_OTHER_URL,
        ON_UNREAD_COUNT_CHANGED,
        ON_FIREBASE_NOTIFICATION,
    }

    @Keep
    enum class Screen {
        PRE_CHAT_FORM, CHAT, CHATS_LIST, IMAGE_PREVIEW, FILE_PICKER
    }

    @Keep
    enum class State {
        IDLE,
        READY,
        LOADING,
        HIDDEN,
        ERROR_BLOCKED_USER,
        ERROR_INITIALIZATION,
        ERROR_UNKNOWN;

        /**
         * These labels are for display; use name to get the constant's identifier.
         */
        override fun toString(): String {
            return when (this) {
                IDLE -> "Idle"
                READY -> "Ready"
                LOADING -> "Loading"
                HIDDEN -> "Hidden"
                ERROR_BLOCKED_USER -> "User is blocked"
                ERROR_INITIALIZATION -> "Initialization error"
                ERROR_UNKNOWN -> "Error unknown"
            }
        }

        /**
         * LOADING and HIDDEN are not errors; only the three ERROR_ values count.
         */
        fun isError(): Boolean {
            return this == ERROR_BLOCKED_USER
                    || this == ERROR_INITIALIZATION
                    || this == ERROR_UNKNOWN
        }

        fun isReady(): Boolean {
            return this == READY
        }
    }

    private fun initEmojiCompat(context: Context) {
        val fontRequest = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "Noto Color Emoji Compat",
            R.array.com_google_android_gms_fonts_certs
        )

        // setReplaceAll(true) draws every emoji from the downloaded font, including ones the
        // system font could already render.
        EmojiCompat.init(
            FontRequestEmojiCompatConfig(context, fontRequest)
                .setReplaceAll(true)
                .registerInitCallback(object : EmojiCompat.InitCallback() {
                    override fun onInitialized() {
                    }

                    // A failed font load is only printed, so setup carries on without the emoji
                    // font.
                    override fun onFailed(throwable: Throwable?) {
                        throwable?.printStackTrace()
                    }
                })
        )
        // Runs after EmojiCompat.init has been called.
        EmojiUtils.helper.init(context)
    }

    private fun initNotifications(context: Context) {
        // Android keeps the user's channel settings by channel id, so this id must stay the same.
        context.createNotificationChannel(
            "com.synevik.sdk.ANDROID.customer",
            R.string.hc_notification_channel_text
        )
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        // All three must hold: router created, Koin started, and router reporting ready. Running
        // initService alone is not enough.
        return router != null && this::koinApp.isInitialized && router?.isReady() == true
    }

    @JvmStatic
    fun closeChat() {
        if (!isInitialized()) {
            log(HELP_CRUNCH_LOG, "Can't close chat. SDK is not initialized")
            return
        }
        // A missing router counts as closed.
        val isChatOpened = router?.isChatAvailable() ?: false
        val isChatsListOpened = isChatsListVisible()

        // Does nothing unless one of these screens reports visible.
        if (isChatOpened || isChatsListOpened) {
            router?.logout()
        }
    }

    @Deprecated(
        message = "Will be removed soon",
        replaceWith = ReplaceWith("showNotification(remoteMessage)"),
        level = DeprecationLevel.HIDDEN
    )
    @JvmStatic
    fun addNotification(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage, null)
    }

    @JvmStatic
    fun isChatVisible(): Boolean {
        return router?.isChatAvailable() ?: false
    }

    @JvmStatic
    fun isChatsListVisible(): Boolean {
        return router?.isNotificationsEnabled() ?: false
    }

    @JvmStatic
    fun getUnreadChatsCount(callback: Callback<Int>) {
        router?.getUnreadCount(callback)
    }

    /**
     * Running it again is a no-op once both router and koinApp are set.
     */
    internal fun initService(context: Context) {
        // Nothing to do when the SDK has already been set up
        if (router != null && this::koinApp.isInitialized) {
            return
        }
        // For example, package "com.example.app" gives "com.example.app.filepicker.provider".
        FilePickerConfig.config.setAuthority(
            context.applicationContext.packageName + ".filepicker.provider"
        )
        DateTimeUtils.use24HourClock = DateFormat.is24HourFormat(context)
        load(context)
        // router is assigned before Koin starts. If createKoinApp throws, koinApp stays
        // uninitialized, and the next call passes the guard and builds a new router.
        router = SyneVikFacade(context)
        koinApp = KoinBootstrap.createKoinApp(
            {
                androidContext(context)
                androidLogger(KoinLogLevel.ERROR)
                modules(
                    listOf(
                        ServerConfig.databaseModule,
                        ServerConfig.chatModule,
                        ServerConfig.networkModule,
                        ServerConfig.sdkModule,
                        ServerConfig.cacheModule,
                        ServerConfig.replacementModule,
                        ServerConfig.socketModule,
                        ServerConfig.pushModule,
                        ServerConfig.fileModule,
                        ServerConfig.storageModule
                    )
                )
            }
        )
        ImageLoaderUtils2.initImageLoader(context)
        initNotifications(context)
        initEmojiCompat(context)
        // Runs last, once Koin, images, notifications and emoji are in place.
        router?.clearSession()
    }

    @JvmStatic
    @JvmOverloads
    fun forceUpdateUser(user: HCUser?, callback: Callback<HCUser>? = null) {
        router?.updateUser(user, shouldReplace = true, dispatch = true, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun updateUser(user: HCUser?, callback: Callback<HCUser>? = null) {
        router?.updateUser(user, shouldReplace = false, dispatch = true, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun sendMessage(
        text: String,
        sendImmediately: Boolean = false,
        callback: Callback<String>? = null
    ) {
        router?.fetchToken(text, sendImmediately, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun showNotification(message: RemoteMessage, intents: List<Intent>? = null) {
        router?.handlePushMessage(message, intents)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        eventName: String,
        url: String? = null,
        screenTitle: String? = null,
        callback: Callback<Any>? = null,
    ) {
        if (!isInitialized()) {
            log(HELP_CRUNCH_LOG, "Can't track event. SDK is not initialized")
            // When not initialized, the error goes to the callback and router is never called.
            // With no callback, only the log records it.
            callback?.onError("SDK is not initialized")
            return
        }
        // Null url or title is left out rather than stored, so the map can be empty.
        val data = HashMap<String, Any>().apply {
            url?.let { put("url", it) }
            screenTitle?.let { put("title", it) }
        }
        router?.trackEvent(eventName, data, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        eventName: String,
        data: Map<String, Any>,
        callback: Callback<Any>? = null
    ) {
        if (!isInitialized()) {
            log(HELP_CRUNCH_LOG, "Can't track event. SDK is not initialized")
            callback?.onError("SDK is not initialized")
            return
        }
        // The caller's map is forwarded as given, with no keys added.
        router?.trackEvent(eventName, data, callback)
    }

    @JvmStatic
    @JvmOverloads
    fun initialize(
        organization: String,
        mode: Int,
        secret: String,
        user: HCUser? = null,
        options: HCOptions? = null,
        callback: Callback<Any>? = null,
    ) {
        router?.login(organization, mode, secret, user, callback, options)
    }

    @JvmStatic
    @JvmOverloads
    fun showChatScreen(
        options: HCOptions? = null,
        callback: Callback<Any>? = null
    ) {
        router?.init(options, callback)
    }

    @Deprecated(
        message = "Use showChatScreen(HCOptions) instead",
        replaceWith = ReplaceWith("SyneVik.showChatScreen(options)"),
        level = DeprecationLevel.HIDDEN
    )
    @JvmStatic
    @JvmOverloads
    fun showChatScreen(context: Context, options: HCOptions? = null) {
        router?.init(options)
    }

    @JvmStatic
    val version: String
        get() = "3.2.6"

    @JvmStatic
    val chatUrl: String?
        get() = router?.getToken()

    @JvmStatic
    val user: HCUser?
        get() = router?.getUser()

    @JvmStatic
    val theme: HCTheme
        get() = router?.getTheme() ?: HCTheme.Builder().build()

    @JvmStatic
    val state: State
        get() = router?.getState() ?: State.IDLE

    @JvmStatic
    @JvmOverloads
    fun logout(callback: Callback<Any>? = null) {
        router?.setPushEnabled(true, callback)
    }

    @Keep
    object KB {

        @JvmStatic
        fun openArticle(articleId: Int) {
            router?.openArticle(articleId)
        }
    }

}
