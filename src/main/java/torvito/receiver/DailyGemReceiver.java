/*
 * Posts a notification on each broadcast it receives; tapping it opens ProfileActivity on the
 * "offer" page.
 */
package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import torvito.activity.ProfileActivity;
import torvito.common.CustomNotification;
import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

public class DailyGemReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // ResourcesUtil is initialized with this context before the getString calls that follow.
        ResourcesUtil.init(context);
        String title = "🌈 ";
        title += ResourcesUtil.getString(R.string.daily_gem_title_notification);
        String content = ResourcesUtil.getString(R.string.daily_gem_content_notification);
        content += " 🏃🎁";
        Intent tapIntent = new Intent(context, ProfileActivity.class);
        tapIntent.putExtra("page", "offer");
        // The string "DailyGemReceiver" is passed to showNotification together with the title,
        // content and tap intent.
        CustomNotification.showNotification(context, "DailyGemReceiver", title, content, tapIntent);
    }
}
