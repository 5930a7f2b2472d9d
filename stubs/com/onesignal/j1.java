// Stand-in for the OneSignal push SDK (4.x): OSNotificationReceivedEvent. complete() with a
// notification shows it (title, body, action buttons, the app's extender); with null it shows nothing.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class j1 {

    private static final String CHANNEL = "onesignal_standin";
    private final Context context;
    private final b1 notification;

    j1(Context context, b1 notification) {
        this.context = context;
        this.notification = notification;
    }

    /** getNotification */
    public b1 c() {
        return notification;
    }

    /** complete */
    public void b(a1 shown) {
        if (shown == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(shown.title)
                .setContentText(shown.body);
        if (shown.actionButtons != null) {
            for (b1.a_2 button : shown.actionButtons) {
                builder.addAction(0, button.text(), null);
            }
        }
        if (shown.extender != null) {
            builder = shown.extender.extend(builder);
        }
        String id = shown.notificationId != null ? shown.notificationId : String.valueOf(System.nanoTime());
        NotificationManagerCompat.from(context).notify(id.hashCode(), builder.build());
    }
}
