/*
 * Posts a heads-up notification that opens the given Intent when tapped. On Android O and later it
 * creates a high-importance vibrating channel named from the app label and uses that channel's id
 * instead of the channelId argument; earlier versions keep the argument. The notification id and
 * the PendingIntent request code are both the current time in seconds.
 */
package torvito.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

public class CustomNotification {
    public static void showNotification(Context context, String channelId, String title, String message, Intent intent) {

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.icon);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = Utils.getAppLabel() + "_channel";// The user-visible name of the channel.
            // The passed channelId is overwritten here, so on these versions every notification
            // goes to this one channel.
            channelId = Utils.getAppLabel() + "_channel_sync";
            String description = Utils.getAppLabel() + "_syncing_channel";// The user-visible
            // description
            // of the channel.
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, name, NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200,
                    400});
            // Creating a channel that already exists with this id does not create a second one.
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(icon)
        .setContentTitle(title)
        .setContentText(message)
        .setColor(ResourcesUtil.getColor(R.color.notification_accent_color))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setDefaults(4)
        .setPriority(2)
        .setWhen(System.currentTimeMillis())
        .build();
        // NEW_TASK lets the activity start outside an existing task. CLEAR_TOP together with
        // SINGLE_TOP reuses an instance already on top of the stack, delivering the intent through
        // onNewIntent instead of recreating the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android S and later require a mutability flag, older versions use one-shot; both use
        // UPDATE_CURRENT so the newest extras apply.
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code is the notification's id, so each notification keeps a PendingIntent
        // with its own extras, although the intents are equal under filterEquals.
        int id = Utils.currentTimeSeconds();
        // Two notifications posted within the same second share an id, so the later one replaces
        // the earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, flags);

        notification.contentIntent = contentIntent;
        // The notification is removed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);
    }
}
