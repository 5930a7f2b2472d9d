/*
 * Extension functions on Context for app and device details, connectivity and lifecycle checks,
 * toasts, status bar and keyboard changes, intents for links, dialing and email, clipboard,
 * notification channels and storage permissions. The functions are independent; the only shared
 * state they touch is PushReceiver.PENDING_MESSAGES, which cancelNotifications clears or trims.
 * Several of them first resolve the receiver to an activity by casting and return without effect
 * when that fails. Incoming pushes flow from showNotification to broadcastMessage, which emits an
 * unread-count event and then an ordered broadcast that ends in PushReceiver.
 */
package com.synevik.library

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCSystemAlertsTheme

import kotlin.math.roundToInt

/**
 * Builds a map of app and device details under fixed keys. From API 28 the version code comes from
 * longVersionCode, and below that from the older int versionCode. version_name may be null.
 * version_android joins the release and SDK level, e.g. "13 (SDK: 33)".
 */
internal fun Context.getAppInfo(): Map<String, String?> {
    val packageInfo =
        packageManager.getPackageInfo(applicationContext.packageName, 0)

    val data = mapOf<String, String?>(
        "version_code" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString(),
        "version_name" to packageInfo.versionName,
        "package_name" to applicationContext.packageName,
        "version_android" to "${Build.VERSION.RELEASE} (SDK: ${Build.VERSION.SDK_INT})",
        "phone" to "${Build.MANUFACTURER} ${Build.MODEL}"
    )

    return data
}

internal fun Context.getConnectivityManager(): ConnectivityManager {
    return getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}

/**
 * Returns the first locale's string form, e.g. "en_US". From API 24 it reads the locale list;
 * earlier releases have only the single configuration.locale.
 */
internal fun Context.getLocale(): String {
    val configuration = this.resources.configuration

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.locales[0].toString()
    } else {
        configuration.locale.toString()
    }
}

/**
 * True only when an active network exists and reports itself connected; a null activeNetworkInfo
 * gives false through the == true check.
 */
internal fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getConnectivityManager()
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    return activeNetwork?.isConnected == true
}

/**
 * A null context gives false, and activities count as alive until destroyed. An Application or any
 * other Context always counts as alive.
 */
internal fun Context?.isContextAlive(): Boolean {
    if (this == null) return false

    return when (this) {
        is Application -> true
        is FragmentActivity -> !isDestroyed
        is Activity -> !isDestroyed
        else -> true
    }
}

/**
 * Runs only when the receiver resolves to an activity and on API 23 or later, where the light
 * status bar flag exists. The flag is ORed into the content view's current system UI flags, so the
 * other flags are kept.
 */
internal fun Context.setLightStatusBar() {

    val activity =
        this as? AppCompatActivity ?: (this as? Fragment)?.activity ?: return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val view = activity.findViewById<View>(android.R.id.content) ?: return
        view.systemUiVisibility =
            view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

/**
 * Resolves the theme's color resources to color ints and passes them on. Without a theme both
 * colors stay null. The text color is optional within a theme, while the background color is read
 * whenever a theme is given.
 */
internal fun Context.showToast(
    text: String? = null,
    @StringRes textRes: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    theme: HCSystemAlertsTheme?
) {
    val backgroundColor = theme?.let { getColorCompat(it.toastsBackgroundColor) }
    val textColor = theme?.toastsTextColor?.let { getColorCompat(it) }

    this.showToastWithColors(text, textRes, duration, backgroundColor, textColor)
}

/**
 * Sets the status bar color only when the receiver resolves to an activity whose window has a
 * decor view; otherwise nothing happens.
 */
internal fun Context.setStatusBarColor(@ColorInt color: Int) {
    val activity =
        this as? AppCompatActivity ?: (this as? Fragment)?.activity ?: return

    if (activity.window?.decorView == null) {
        return
    }

    activity.window?.statusBarColor = color
}

/**
 * A string resource, when given, wins over the literal text, and with neither the toast gets null
 * text. Null colors are handed to HCToast unchanged.
 */
internal fun Context.showToastWithColors(
    text: String? = null,
    @StringRes textRes: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    @ColorInt backgroundColor: Int? = null,
    @ColorInt textColor: Int? = null,
) {
    val toastText = textRes?.let { this.getString(it) } ?: text

    val toast = HCToast(this)
    toast.setColors(
        HCToast.ToastColors(backgroundColor, textColor)
    )
    toast.setText(toastText)
    toast.setDuration(duration)
    toast.show()
}

/**
 * Works only when the receiver is an AppCompatActivity. It uses the given view or, failing that,
 * the focused view, and does nothing when neither exists. Focus is cleared before the view's
 * window token is used to hide the soft keyboard.
 */
internal fun Context.hideKeyboard(view: View? = null) {
    val activity = (this as? AppCompatActivity) ?: return

    val v = if (view != null) {
        view
    } else {
        activity.currentFocus
    }

    if (v != null) {
        v.clearFocus()
        (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

internal fun Context.dpToPxValue(dp: Int): Int = this.dpToPx(dp.toFloat())

/**
 * Scales by densityDpi over the 160 dpi baseline and rounds the result, e.g. 8dp at 480 dpi gives
 * 8 * 3 = 24 px.
 */
internal fun Context.dpToPx(dp: Float): Int =
    (dp * (this.resources.displayMetrics.densityDpi / 160f)).roundToInt()

/**
 * Normalizes the URL with ensureProtocol and opens it with a VIEW intent. If no app can handle the
 * intent, the function returns quietly.
 */
internal fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url.ensureProtocol())
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        return
    }

    // The event is sent only after startActivity returns. If no activity handles the intent,
    // no event is sent.
    sendEvent(
        this, SyneVik.Event.ON_ANY_OTHER_URL,
        data = hashMapOf("HC_URL" to url)
    )
}

@ColorInt
internal fun Context.getColorCompat(@ColorRes color: Int): Int =
    ContextCompat.getColor(this, color)

@JvmOverloads
internal fun Context.copyToClipboard(text: String, callback: (() -> Unit)? = null) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    val clip = ClipData.newPlainText("HCMessageText", text)

    if (clipboard != null) {
        clipboard.setPrimaryClip(clip)
        callback?.invoke()
    }
}

/**
 * Creates a high-importance channel only if no channel with the same id exists yet, so a later
 * call keeps the first channel's settings. Before API 26 it does nothing. Sound is turned off,
 * while lights, vibration, the badge and public lockscreen visibility are turned on.
 */
@TargetApi(26)
internal fun Context.createNotificationChannel(
    channelId: String,
    @StringRes nameId: Int
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mChannels = mNotificationManager.getNotificationChannels()

        var shouldCreate = false

        if (mChannels.find { it.id == channelId } == null) {
            shouldCreate = true
        }

        if (shouldCreate) {
            val notificationChannel = NotificationChannel(channelId, this.getString(nameId), NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)

            notificationChannel.setSound(null, null)
            notificationChannel.setShowBadge(true)
            notificationChannel.setLightColor(Color.GRAY)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }
}

/**
 * Before API 29 it asks for both read and write external storage, and from API 29 only for read.
 * The results come back through the fragment's permission callback with the given request code.
 */
internal fun requestStoragePermissions(fragment: Fragment, requestCode: Int) {
    val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    fragment.requestPermissions(
        permissions,
        requestCode
    )
}

/**
 * Checks the same permission set that requestStoragePermissions asks for on each API level, so the
 * two stay consistent.
 */
internal fun Context.hasStoragePermissions(): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        hasPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
    } else {
        hasPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}

/**
 * Opens the dialer with the number in a tel: URI. Unlike openUrl, it does not catch the case where
 * no app handles the intent.
 */
internal fun Context.dialPhone(phone: String?) {
    val intent = Intent()
    intent.action = Intent.ACTION_DIAL
    intent.data = Uri.parse("tel: $phone")

    this.startActivity(intent)
}

internal fun Context.sendEmail(
    address: String?,
    subject: String? = null,
    body: String? = null
) {
    val uri: StringBuilder = java.lang.StringBuilder("mailto:" + Uri.encode(address))

    var delimiter = '?'
    if (subject != null) {
        uri.append(delimiter).append("subject=").append(Uri.encode(subject))
        delimiter = '&'
    }
    if (body != null) {
        uri.append(delimiter).append("body=").append(Uri.encode(body))
    }

    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse(uri.toString())
    }
    this.startActivity(intent)
}

/**
 * Wraps the Firebase message in a PushDataModel, logs it, and passes it to broadcastMessage
 * together with the optional intents.
 */
internal fun Context.showNotification(
    message: RemoteMessage,
    intents: List<Intent>?
) {

    val pushMessage = PushDataModel(message)
    Logger.log("showNotification", pushMessage.toString())

    this.broadcastMessage(pushMessage, intents)
}

/**
 * First sends the unread-count event with the model's badge value, then the broadcast carrying the
 * model under the "data" extra.
 */
internal fun Context.broadcastMessage(message: PushDataModel, intents: List<Intent>? = null) {
    val broadcastIntent = Intent("com.synevik.sdk.ANDROID.customer")
    broadcastIntent.putExtra("data", message)

    sendEvent(
        this, SyneVik.Event.ON_UNREAD_COUNT_CHANGED,
        data = hashMapOf("UNREAD_CHATS" to message.getBadge().toString())
    )
    // In an ordered broadcast, PushReceiver runs as the final result receiver after all
    // other receivers. The initial result code is RESULT_OK.
    this.sendOrderedBroadcast(
        broadcastIntent,
        null,
        PushReceiver(intents),
        null,
        Activity.RESULT_OK,
        null,
        null
    )
}

/**
 * With no id, all of the app's notifications are cancelled; otherwise only that id is cancelled.
 * clearAll empties PushReceiver.PENDING_MESSAGES, and without it only the entry for the given id
 * is removed. A null id without clearAll leaves the pending messages untouched.
 */
internal fun Context.cancelNotifications(id: Int? = null, clearAll: Boolean = false) {
    val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (id == null) {
        mNotificationManager.cancelAll()
    } else {
        mNotificationManager.cancel(id)
    }

    if (clearAll) {
        PushReceiver.PENDING_MESSAGES.clear()
    } else if (id != null) {
        PushReceiver.PENDING_MESSAGES.delete(id)
    }
}

/**
 * Returns false at the first permission that is not granted. An empty list gives true.
 */
internal fun Context.hasPermissions(vararg permission : String): Boolean {
    permission.forEach {
        if(ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

/**
 * Cancels every notification and empties the pending messages.
 */
internal fun Context.clearNotifications() = cancelNotifications(clearAll = true)

/**
 * Opens a fixed link through openUrl, so the same protocol handling, missing-handler fallback and
 * URL event apply.
 */
internal fun Context.openPoweredByLink() {
    return openUrl(
        "https://vendor.example/?utm_chatState=state-chat&utm_source=chat&utm_medium=android_sdk&utm_term=app_link&utm_campaign=powered_by_link_in_chat"
    )
}
