package com.synevik.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.screenshot.ScreenshotActivity;
import com.screenshot.ScreenshotService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The host side of the screenshot proof flow. x() starts it (ScreenshotActivity asks for the screen capture consent
 * and starts the services); its answer, the local broadcast "screenshot_respond_receiver", is handed to the running
 * ScreenshotService as a g21 event. Overlay mode needs Usage Access: without it x() opens its settings and the host's
 * w() (on resume) starts the waiting flow once it is granted.
 */
public class zl1 {
    private static final String PREF_FORCE_NOTIFICATION = "force_notification_screenshot";
    private static zl1 sInstance;

    private Context context;
    private Bundle pendingBundle;

    private final BroadcastReceiver respondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new g21(intent.getBooleanExtra("screenshot_success_receiver", true)));
        }
    };

    public static synchronized zl1 u() {
        if (sInstance == null) {
            sInstance = new zl1();
        }
        return sInstance;
    }

    /** Whether the device can give screenshot proofs (screen capture needs Android 5). */
    public static boolean l(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Notification mode: forced for the device, or no overlay permission for the floating button. */
    public static boolean n(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FORCE_NOTIFICATION, false)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context));
    }

    /** Binds the helper to its host page (once per process): the flow's answers go to the screenshot service. */
    public void v(Activity activity, Fragment fragment) {
        if (context == null && activity != null) {
            context = activity.getApplicationContext();
            LocalBroadcastManager.getInstance(context).registerReceiver(respondReceiver,
                    new IntentFilter("screenshot_respond_receiver"));
        }
    }

    /** The host page resumed: a flow that waited for Usage Access starts once it is granted. */
    public void w(Context context) {
        if (pendingBundle != null && context != null && ScreenshotService.hasUsageStatsPermission(context)) {
            Bundle bundle = pendingBundle;
            pendingBundle = null;
            start(context, bundle);
        }
    }

    public void x(Activity activity, Fragment fragment, Bundle bundle) {
        if (activity == null) {
            return;
        }
        v(activity, fragment);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(PREF_FORCE_NOTIFICATION, bundle.getBoolean(PREF_FORCE_NOTIFICATION, false)).apply();
        if (!n(activity) && !ScreenshotService.hasUsageStatsPermission(activity)) {
            pendingBundle = bundle;
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            return;
        }
        start(activity, bundle);
    }

    private void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ScreenshotActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The path of the saved screenshot with this name (null before the helper is bound). */
    public String m(String name) {
        if (context == null || name == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(new File(dir, "Screenshots"), name + ".png").getAbsolutePath();
    }
}
