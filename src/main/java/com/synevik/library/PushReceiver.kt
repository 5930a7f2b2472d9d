/*
 * Turns incoming push broadcasts into chat notifications, grouping the messages of each chat.
 * onReceive reads the PushDataModel extra and loads the theme from shared preferences. It then
 * builds an avatar bitmap, possibly through an asynchronous image load, and hands it to
 * postNotification. postNotification appends the message to a process-wide list keyed by
 * notification id and reposts the notification with the whole list. The notificationManager and
 * theme fields are set in onReceive and read by every later step, so onReceive must run first on
 * an instance.
 */
package com.synevik.library

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.SparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.gson.GsonBuilder
import com.synevik.library.core.HcMessageSenderService
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCNotificationsTheme
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory

/**
 * Shows incoming SyneVik pushes as notifications, grouping the messages of each chat.
 */
internal open class PushReceiver(
    private val backStackIntents: List<Intent>? = null
) : BroadcastReceiver() {

    companion object {

        /**
         * Lives in the companion, so every receiver instance in the process shares it. Lists are
         * mutated in place and grow with each post. Within this class, only deeplink pushes clear
         * them, and PENDING_MESSAGES hands out this same instance.
         */
        private val pendingMessages = SparseArray<ArrayList<NotificationMessage>>()

        val PENDING_MESSAGES: SparseArray<ArrayList<NotificationMessage>>
            get() = pendingMessages
    }

    /**
     * Null until onReceive runs. While it is null, notify is silently skipped.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Starts as the default theme and is replaced on each onReceive by loadTheme.
     */
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    override fun onReceive(context: Context, intent: Intent) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
        // In an ordered broadcast, receivers ahead of this one can set this code. Any value other
        // than RESULT_OK suppresses the notification, although the theme is still loaded.
        val resultCode = resultCode
        // A broadcast without a "data" extra is ignored entirely.
        val data = intent.getParcelableExtra<PushDataModel>("data") ?: return

        theme = loadTheme(context)

        if (resultCode == Activity.RESULT_OK) {
            sendNotification(context, data)
        }
    }

    /**
     * With an avatar, the bitmap comes from an image load. Otherwise an "agent" sender gets
     * initials, a "customer" sender gets the full author name passed in, and any other sender
     * leaves the bitmap null, so the notification has no large icon.
     */
    private fun sendNotification(context: Context, pushData: PushDataModel) {
        if (pushData.getAvatar() != null) {
            sendNotificationWithImage(context, pushData)
        } else {
            var bitmap: Bitmap? = null
            if (pushData.getSender() == "agent") {
                bitmap = createAvatarBitmap(
                    context,
                    resolveColor(pushData, context),
                    pushData.getAuthorName().getInitials(),
                    currentNotificationsTheme().getNotificationTheme(context)
                )
            } else if (pushData.getSender() == "customer") {
                bitmap = createAvatarBitmap(
                    context,
                    resolveColor(pushData, context),
                    pushData.getAuthorName(),
                    currentNotificationsTheme().getNotificationTheme(context)
                )
            }
            postNotification(context, bitmap, pushData, pushData.getBadge())
        }
    }

    private fun postNotification(
        context: Context,
        bitmap: Bitmap?,
        pushData: PushDataModel,
        badge: Int
    ) {
        val theme = currentNotificationsTheme()
        // Deeplink pushes all share one fixed notification id
        val id = if (pushData.isDeeplinkType()) 66895 else pushData.getChatId()
        val isBroadcast = pushData.isBroadcast()
        // Title fallback order is the string resource, then the literal channel title, then the
        // push author's name.
        val title = theme.getChannelTitleRes()?.let {
                context.getString(it)
            }
            ?: theme.getChannelTitle()
            ?: pushData.getAuthorName()
        // Reusing the stored list lets messages accumulate. For example, three pushes for chat 12
        // leave three entries under id 12, and the third post shows all of them.
        val notificationMessages = pendingMessages[id] ?: ArrayList()

        // A deeplink push drops its earlier entries, so its notification only ever carries the
        // newest message.
        if (pushData.isDeeplinkType()) {
            notificationMessages.clear()
            pendingMessages.remove(id)
        }

        notificationMessages.add(NotificationMessage(context, pushData, bitmap))
        // Needed when the list was just created. For an existing list it stores the same instance
        // again.
        pendingMessages.put(id, notificationMessages)

        val contentPendingIntent = createContentIntent(context, id, isBroadcast, pushData.getDeeplink())
        // Replies are offered only for message-type, non-broadcast pushes. A null reply intent
        // also makes buildNotification use BigTextStyle instead of MessagingStyle.
        val replyIntent = if (pushData.isMessageType() && !isBroadcast) {
            createReplyIntent(context, id, isBroadcast)
        } else {
            null
        }

        val notification = buildNotification(
            context,
            pushData.getText() ?: "",
            bitmap,
            contentPendingIntent,
            replyIntent,
            title,
            notificationMessages,
            badge
        ).build()
        // Posting under an id already shown replaces that notification rather than adding a second
        // one.
        notificationManager?.notify(id, notification)
    }

    private fun currentNotificationsTheme(): HCNotificationsTheme {
        return theme.getNotifications()
    }

    /**
     * The request code is the notification id, so each chat gets its own PendingIntent and
     * FLAG_UPDATE_CURRENT refreshes its extras. The only caller passes a non-broadcast flag, so
     * HC_IS_BROADCAST is false here.
     */
    private fun createReplyIntent(context: Context, id: Int, isBroadcast: Boolean): PendingIntent {
        val intent = Intent(context, HcMessageSenderService::class.java)
            .apply {
                action = "hc_action_reply"
                putExtra("HC_EXTRA_ITEM_ID", id)
                putExtra("HC_IS_BROADCAST", isBroadcast)
            }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getService(
            context, id, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Mutable so the system can fill the RemoteInput reply text into the intent when
                // the action fires.
                flags or PendingIntent.FLAG_MUTABLE
            } else {
                flags
            }
        )
    }

    /**
     * Any parse failure, such as a malformed value like "#12", falls back to the library's
     * main-elements color resource.
     */
    private fun resolveColor(pushData: PushDataModel, context: Context): Int {
        return try {
            Color.parseColor(pushData.getColor())
        } catch (e: Exception) {
            ContextCompat.getColor(context, R.color.hc_color_main_elements)
        }
    }

    /**
     * Whichever callback loadWithCallbacks invokes posts the notification. On success the loaded
     * result is passed to createAvatarBitmap. On failure the avatar is drawn from initials alone.
     */
    private fun sendNotificationWithImage(context: Context, pushData: PushDataModel) {
        loadWithCallbacks(context, pushData.getAvatar(), { result ->
            val bitmap = createAvatarBitmap(
                context,
                resolveColor(pushData, context),
                pushData.getAuthorName().getInitials(),
                currentNotificationsTheme().getNotificationTheme(context), result
            )
            postNotification(context, bitmap, pushData, pushData.getBadge())
        }, {
            val bitmap = createAvatarBitmap(
                context,
                resolveColor(pushData, context),
                pushData.getAuthorName().getInitials(),
                currentNotificationsTheme().getNotificationTheme(context)
            )
            postNotification(context, bitmap, pushData, pushData.getBadge())
        })
    }

    private fun createMainActivityIntent(
        context: Context,
        id: Int,
        isBroadcast: Boolean
    ): Intent {
        return SyneVikMainActivity.createIntent(context)
            .apply {
                putExtra("id", id)
                putExtra("isBroadcast", isBroadcast)
                // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
                // reuses an existing SyneVikMainActivity instance in that task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                action = Intent.ACTION_VIEW
            }
    }

    private fun createViewIntent(deeplink: String): Intent {
        // Uri.parse does not validate the string, so a bad deeplink fails only when the intent is
        // started.
        return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
    }

    /**
     * Priority order is a deeplink view intent, then a TaskStackBuilder stack when
     * backStackIntents is given, then a plain activity intent. A deeplink always yields a non-null
     * PendingIntent, so the fallbacks run only without one.
     */
    private fun createContentIntent(
        context: Context,
        id: Int,
        isBroadcast: Boolean,
        deeplink: String?
    ): PendingIntent? {
        val intent = createMainActivityIntent(context, id, isBroadcast)
        var contentPendingIntent = if (deeplink != null) {
            // Deeplink content intents share request code 66895, so each new one updates the
            // previous one.
            createActivityPendingIntent(context, 66895,
                createViewIntent(deeplink))
        } else {
            null
        }
        if (contentPendingIntent == null) {
            if (backStackIntents != null) {
                val flags = PendingIntent.FLAG_UPDATE_CURRENT
                // The notification id is the request code, so each chat keeps its own stacked
                // PendingIntent and each post updates its extras.
                contentPendingIntent = TaskStackBuilder
                    .create(context)
                    .apply {
                        backStackIntents.forEach { backStackIntent ->
                            addNextIntent(backStackIntent)
                        }
                        // Added last, so the main activity is on top and Back walks through
                        // backStackIntents in reverse order.
                        addNextIntent(intent)
                    }
                    .getPendingIntent(
                        id,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            flags or PendingIntent.FLAG_IMMUTABLE
                        } else {
                            flags
                        }
                    )
            }
            // Catches the case where no back stack was given, and also a null result from
            // getPendingIntent.
            if (contentPendingIntent == null) {
                contentPendingIntent = createActivityPendingIntent(
                    context,
                    id,
                    intent
                )
            }
        }
        return contentPendingIntent
    }

    private fun createActivityPendingIntent(context: Context, id: Int, intent: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context, id, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Immutable because the content intent needs no fill-in from the system.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
    }

    /**
     * Builds the notification from the full message list of the id. Callers must pass the list
     * after the current message has been added.
     */
    private fun buildNotification(
        context: Context,
        text: String,
        bitmap: Bitmap?,
        contentPendingIntent: PendingIntent?,
        replyPendingIntent: PendingIntent?,
        title: String,
        pendingMessages: ArrayList<NotificationMessage>,
        badge: Int
    ): NotificationCompat.Builder {
        val messagingStyle: NotificationCompat.Style
        // Reply-capable pushes show the full conversation. Others show only the newest stored
        // message as big text.
        if (replyPendingIntent != null) {
            val style = NotificationCompat.MessagingStyle(
                context.getString(R.string.notifications_you)
            )
            pendingMessages.forEach { message ->
                style.addMessage(message.content)
            }

            // Logs the text of every message in the list, joined by commas.
            Logger.log("MessagesMessages", pendingMessages.joinToString { it.content?.text.toString() })

            style.conversationTitle = title
            messagingStyle = style
        } else {
            val style = NotificationCompat.BigTextStyle()
            style.setSummaryText(title)
            // The list is never empty here because postNotification adds before building. The
            // empty string covers a message with null content or text.
            style.bigText(pendingMessages.lastOrNull()?.content?.text?.toString() ?: "")
            messagingStyle = style
        }

        val theme = currentNotificationsTheme()
        // Below API 23 the count is forced to 0, so setNumber is skipped.
        val badgeCount = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> 0
            else -> badge
        }

        // A custom main color from the theme wins. Otherwise the notifications theme color is
        // used, and gray when that is null.
        val color: Int = if (this@PushReceiver.theme.usesCustomMainColor()) {
            ContextCompat.getColor(context, this@PushReceiver.theme.mainColor)
        } else {
            theme.getColor() ?: Color.GRAY
        }

        // Every notification uses this one channel id and the same group key, so all chats fall
        // into a single group.
        val builder = NotificationCompat.Builder(context, "com.synevik.sdk.ANDROID.customer")
            .setContentTitle(title)
            .setContentText(text)
            .setColor(color)
            .setSmallIcon(theme.getSmallIcon())
            .setLargeIcon(bitmap)
            .setContentIntent(contentPendingIntent)
            .setAutoCancel(true)
            .setStyle(messagingStyle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
            .setGroup("key")

        if (badgeCount > 0) {
            builder.setNumber(badgeCount)
        }

        if (replyPendingIntent != null) {
            // The typed reply is stored in the RemoteInput results under this key.
            val remoteInput = RemoteInput.Builder("HC_EXTRA_TEXT_REPLY")
                .setLabel(context.getString(R.string.hc_message_hint))
                .build()

            val action = NotificationCompat.Action.Builder(
                R.drawable.ic_hc_send,
                context.getString(R.string.hc_message_reply),
                replyPendingIntent
            ).addRemoteInput(remoteInput).build()
            builder.addAction(action)
        }

        return builder
    }

    /**
     * A missing "options_data" string makes Gson return null, which keeps the default. Malformed
     * JSON throws, and the catch also keeps the default.
     */
    private fun loadTheme(context: Context): HCTheme {
        val sharedPrefs = context.getSharedPreferences(
            "hc.sdk.settings",
            Context.MODE_PRIVATE
        )
        val optionsData = sharedPrefs.getString("options_data", null)
        var theme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        try {
            val options = GsonBuilder().run {
                registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
                create()
            }.fromJson(optionsData, HCOptions::class.java)
            theme = options?.theme ?: theme
        } catch (e: Exception) {
            // unreadable options keep the default theme
        }
        return theme
    }

    /**
     * The no-argument constructor leaves content null. The secondary constructor builds the
     * MessagingStyle message from a push.
     */
    class NotificationMessage() {

        var content: NotificationCompat.MessagingStyle.Message? = null
            private set

        constructor(
            context: Context,
            message: PushDataModel,
            bitmap: Bitmap?
        ) : this() {
            // Null push text is formatted as an empty text block.
            val messageFormatted = TextFormatter.format(
                context,
                MessageBlock.TextBlock(message.getText() ?: "")
            )
            content = NotificationCompat.MessagingStyle.Message(
                messageFormatted,
                System.currentTimeMillis(),
                Person.Builder()
                    .setName(message.getAuthorName())
                    .setIcon(
                        when {
                            bitmap != null -> IconCompat.createWithBitmap(bitmap)
                            else -> null
                        }
                    )
                    .setKey("${message.getAuthorName()}${message.getAvatar()}${message.getColor()}")
                    .build()
            )
        }
    }
}
