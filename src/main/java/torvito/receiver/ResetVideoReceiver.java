/*
 * On each broadcast it waits one second, then may restore the watched-video allowance, and then
 * posts a notification. The allowance is restored only when the intent lacks "video_notified" and
 * the stored reset time has passed. The notification opens ProfileActivity on the "video" page.
 */
package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import torvito.activity.ProfileActivity;
import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.common.CustomNotification;
import torvito.core.Logger;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

public class ResetVideoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
        // new Handler() binds to the Looper of the thread calling onReceive, and the runnable runs
        // there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("ResetVideoReceiver:onReceive:" + intent.getBooleanExtra("video_notified", false));
                if (!intent.getBooleanExtra("video_notified", false)) {
                    // Reset time is compared in seconds. If it is stored as 1000 and the clock
                    // reads 900, this returns with no notification; at 1100 processing continues.
                    if (prefs.getInt("video_set_reset_time", 0) > Utils.currentTimeSeconds()) {
                        return;
                    }
                    NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
                    // The limit comes from the cached notice when it is positive; otherwise it is
                    // 40.
                    int videoLimit = noticeResponse != null && noticeResponse.video.limit > 0 ?
                            noticeResponse.video.limit : 40;
                    // A stored value of 0 means no reset is pending. The allowance is then not
                    // refilled, but the notification is still posted.
                    if (prefs.getInt("video_set_reset_time", 0) > 0) {
                        prefs.putInt("viedo_watched_left", videoLimit);
                        Logger.debug("ResetVideoReceiver:removed");
                        prefs.remove("video_set_reset_time");
                    }
                }
                // When video_notified is true the checks above are skipped and the notification is
                // posted directly.
                ResourcesUtil.init(context);
                String title = "🚨 ";
                title += ResourcesUtil.getString(R.string.video_limit_reset_title);
                String content = ResourcesUtil.getString(R.string.video_limit_reset_content);
                content += "🎬💎";
                Intent tapIntent = new Intent(context, ProfileActivity.class);
                tapIntent.putExtra("page", "video");
                CustomNotification.showNotification(
                        context, "resetLimit", title, content, tapIntent);
            }
        }, 1000);
    }
}
