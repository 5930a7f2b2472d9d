/*
 * Handles a tap on a push notification. The payload JSON is parsed into PushResponse. For a tapped
 * action button, share, faq, help and rate are handled by id; unknown ids return without opening
 * anything. Otherwise ProfileActivity opens with page and other_url extras taken from the payload.
 */
package torvito.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import torvito.activity.ProfileActivity;
import torvito.backend.ProfileBackend;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.PushResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.util.Utils;

import org.json.JSONObject;
import com.onesignal.a2;
import com.onesignal.c1;
import com.onesignal.i1;

/**
 * Called when a notification is opened.
 */
public class PushNotificationOpenedHandler implements a2.f0 {

    /**
     * Both startActivity calls use this context, and each intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * These final fields are initialized with literals, which makes them constant variables, so
     * the switch below can use them as case labels.
     */
    private final String shareIdKey = "share_id";
    private final String faqIdKey = "faq_id";
    private final String helpIdKey = "help_id";

    public PushNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    // This fires when a notification is opened by tapping on it.
    @Override
    public void a(i1 result) {
        PushResponse pushResponse = null;
        final JSONObject payload = result.e().e();
        if (payload != null) {
            pushResponse = App.getGson().fromJson(payload.toString(), PushResponse.class);
        }

        Intent intent = new Intent(context, ProfileActivity.class);

        if (result.d().b() == c1.a_2.ActionTaken) {
            // Button was pressed
            String buttonId = result.d().a();
            Log.i("OneSignalActionBar", "Button pressed with id: " + buttonId);
            Intent intentAction = new Intent();
            // The profile is loaded for every button press but used only by the share case.
            ProfileResponse profileResponse = ProfileBackend.loadProfile();

            switch (buttonId) {
                case shareIdKey: {
                    if (profileResponse != null) {
                        Utils.shareInvite(context, profileResponse);
                    }
                    return;
                }
                // faq and help break out to the common path below. There a non-empty payload page
                // overwrites the "page" extra set here; a tapped faq button with page "video" in
                // the payload opens "video".
                case faqIdKey: {
                    intent.putExtra("page", "faq");
                    break;
                }
                case helpIdKey: {
                    intent.putExtra("page", "contact");
                    break;
                }
                case "rate_id": {
                    // On alt-analytics builds rate breaks instead of returning, so it opens
                    // ProfileActivity like a plain tap.
                    if (Config.isAltAnalyticsBuild) {
                        break;
                    }
                    // A market: URI for this app's own package name, started from the handler's
                    // context.
                    intentAction = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + Utils.getPackageName()));
                    intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAction);
                    return;
                }
                default:
                    return;
            }
        }

        if (pushResponse != null) {
            if (pushResponse.page != null && !pushResponse.page.isEmpty()) {
                intent.putExtra("page", pushResponse.page);
            }
            if (pushResponse.link != null && !pushResponse.link.isEmpty()) {
                intent.putExtra("other_url", pushResponse.link);
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP reuses an existing ProfileActivity in the task and finishes activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }
}
