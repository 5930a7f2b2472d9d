/*
 * Posts the foreground notification whose tap broadcasts the same click action ScreenshotService
 * listens for, so one tap reaches both services. onStartCommand creates the notification channel
 * on Android O and later, builds a package-restricted broadcast PendingIntent, starts in the
 * foreground with notification id 1 and announces this with a local broadcast. When zl1.n is true
 * it also registers stopReceiver, which 1.5 s after the click sends screenshot_respond_receiver
 * and stops this service.
 */
package com.screenshot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synevik.library.zl1;

import common.R;

import moo.locker.util.ResourcesUtil;

public class ScreenshotShotterService extends Service {
    private static String notificationActionName = "notification.screenshot.onclick";

    /**
     * The 1.5 s delay matches ScreenshotService's receiver for the same click, so the two respond
     * at about the same time.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("screenshot_respond_receiver"));

                    stopSelf();
                }
            }, 1500);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ResourcesUtil.init(getApplicationContext());

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating one that already exists again just keeps
        // the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("screenshot_channel_1", "Screenshot Notifications", importance);
            notificationChannel.setDescription("Screenshot related app/browser to prevent spam");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{500});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        ResourcesUtil.init(getApplicationContext());

        Intent pendingIntent = new Intent(notificationActionName);
        // Restricting the broadcast to this package keeps other apps from receiving the click.
        pendingIntent.setPackage(getPackageName());
        // On API 31 and later a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there; older versions use FLAG_ONE_SHOT.
        PendingIntent pending = PendingIntent.getBroadcast(ScreenshotShotterService.this, 0, pendingIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "screenshot_channel_1")
            .setAutoCancel(true)
            .setDefaults(-1)
            .setSmallIcon(R.drawable.ic_moo)
            .setTicker("Gig Screenshot")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentTitle(ResourcesUtil.getString(R.string.screenshot_notification_title))
            .setContentText(ResourcesUtil.getString(R.string.screenshot_notification_content))
            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.primary))
            .setContentIntent(pending)
            .setContentInfo("Info");

        // Without a NotificationManager it neither enters the foreground nor sends the shown
        // broadcast.
        if (notificationManager != null) {
            startForeground(1, builder.build());
            //broadcast that the notification is shown
            Intent intent2 = new Intent("screenshot_notification_shown_receiver");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
        }

        // The click stops this service only when zl1.n is true; otherwise nothing here listens for
        // it.
        if (zl1.n(getApplicationContext())) {
            // androidx core 1.6 has no ContextCompat.registerReceiver: the framework call it makes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopReceiver, new IntentFilter(notificationActionName), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopReceiver, new IntentFilter(notificationActionName));
            }
        }

        // The base Service default, which makes the service sticky for current target versions.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
