/*
 * Processes each incoming push. The payload is parsed into PushResponse, and cashout and promotion
 * values are saved to shared preferences. It also sends a tag, triggers a background gem update
 * and sends local broadcasts for web views. It then passes result.b either null, when
 * notification.m() is null or empty, or the notification returned by buildNotification. A new
 * PushNotificationOpenedHandler is passed to a2.M1 on every push.
 */
package torvito.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.PushResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Logger;
import torvito.util.SharedPreferencesUtil;

import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.onesignal.a1;
import com.onesignal.a2;
import com.onesignal.b1;
import com.onesignal.j1;

import java.util.List;

/**
 * Called when a notification is received
 */
public class PushNotificationReceiver implements a2.i0 {

    @Override
    public void remoteNotificationReceived(Context context, j1 result) {
        a2.M1(new PushNotificationOpenedHandler(context));

        b1 notification = result.c();

        final JSONObject payload = notification.e();
        // A null payload is skipped, and the notification is still displayed.
        Logger.debug("remoteNotificationReceived:" + payload);
        final PushResponse pushResponse = payload == null ? null
                : App.getGson().fromJson(payload.toString(), PushResponse.class);
        if (pushResponse != null) {
            ProfileResponse profile = ProfileBackend.loadProfile();
            SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
            // "{INVITE_CODE}" is replaced at every occurrence. With invite code "AB12",
            // "...ref={INVITE_CODE}" is stored as "...ref=AB12". Both values are skipped when
            // there is no profile or no invite code.
            if (profile != null && profile.profile.invite_code != null) {
                if (pushResponse.cashout_image != null) {
                    prefs.putString("cashback_image",
                            pushResponse.cashout_image.replace(
                                    "{INVITE_CODE}", profile.profile.invite_code));
                }
                if (pushResponse.cashout_share != null) {
                    prefs.putString("cashback_url",
                            pushResponse.cashout_share.replace(
                                    "{INVITE_CODE}", profile.profile.invite_code));
                }
            }
            // Empty or missing values never overwrite what is already stored.
            if (pushResponse.cashout_coins != null && !pushResponse.cashout_coins.isEmpty()) {
                prefs.putString("cashout_coins", pushResponse.cashout_coins);
            }
            if (pushResponse.cashout_gem != null && !pushResponse.cashout_gem.isEmpty()) {
                prefs.putString("cashout_gem", pushResponse.cashout_gem);
            }
            if (pushResponse.cashout_name != null && !pushResponse.cashout_name.isEmpty()) {
                prefs.putString("cashout_name", pushResponse.cashout_name);
            }
            if (pushResponse.promote_type != null && !pushResponse.promote_type.isEmpty()) {
                // A "rate" promotion is not stored on alt-analytics builds; any other type is
                // always stored.
                if (!pushResponse.promote_type.equals("rate") || !Config.isAltAnalyticsBuild) {
                    prefs.putString("promotion", pushResponse.promote_type);
                }
            }
            if (pushResponse.tag != null && !pushResponse.tag.isEmpty()) {
                // A non-empty tag string is passed to a2.H1.
                a2.H1(pushResponse.tag);
            }
            if (pushResponse.bg_link != null && !pushResponse.bg_link.isEmpty()) {
                sendBgLink(context, pushResponse.bg_link);
            }
            if (pushResponse.js_callback != null && !pushResponse.js_callback.isEmpty()) {
                // Any registered receiver must listen for this exact action and read the callback
                // under this exact extra key.
                Intent jsCallbackIntent = new Intent("extendWebViewFragment_callback_receiver");
                jsCallbackIntent.putExtra("extendWebViewFragment_js_callback",
                        pushResponse.js_callback);
                LocalBroadcastManager.getInstance(context).sendBroadcast(jsCallbackIntent);
            }
            // Sent for every parsed payload, even when none of the fields above were set.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("webview.receiver"));
        }

        result.b(
                notification.m() == null ||
                        notification.m().isEmpty() ? null :
                        buildNotification(notification));
    }

    /**
     * Takes notification.q() and passes U a lambda that runs removeRateAction on the builder it
     * receives.
     */
    private a1 buildNotification(b1 notification) {
        a1 mutableNotification = notification.q();
        mutableNotification.U(builder -> removeRateAction(notification, builder));
        return mutableNotification;
    }

    /**
     * Only on alt-analytics builds, removes at most the first action with id "rate_id". The
     * position found in notification.d() is used to remove from style.mActions, so both must list actions
     * in the same order.
     */
    private static NotificationCompat.Builder removeRateAction(b1 notification, NotificationCompat.Builder style) {
        List<b1.a_2> actions = notification.d();
        if (actions == null) {
            return style;
        }
        // count tracks the position in actions so the same index is removed from mActions. With
        // actions [share_id, rate_id], mActions index 1 is removed and auto-cancel is turned on.
        // Without a match the builder is returned unchanged.
        int count = 0;
        for (b1.a_2 action : actions) {
            if (Config.isAltAnalyticsBuild && action.d().equalsIgnoreCase("rate_id")) {
                style.setAutoCancel(true);
                style.mActions.remove(count);
                return style;
            }
            ++count;
        }
        return style;
    }

    private void sendBgLink(Context context, String url) {
        // A new ProfileBackend is created for each bg_link, and the link is passed to updateGem.
        ProfileBackend backend = new ProfileBackend(context);
        backend.updateGem(url);
    }
}
