package moo.locker.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import common.R;

import moo.locker.core.App;
import moo.locker.receiver.LockscreenReceiver;
import moo.locker.receiver.PhoneStateReceiver;
import moo.locker.util.ResourcesUtil;
import moo.locker.util.Utils;

/**
 * Keeps the lock screen armed while it is enabled: SCREEN_OFF can only be received by a receiver
 * registered at run time, and call states by a listener, so both live as long as this service.
 */
public class LockscreenService extends Service {
    private static final int NOTIFICATION_ID = 1;

    private LockscreenReceiver mLockscreenReceiver;
    private PhoneStateReceiver mPhoneStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        App.init(this);

        mLockscreenReceiver = new LockscreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLockscreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLockscreenReceiver, filter);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && Utils.hasPermission(this)) {
            mPhoneStateReceiver = new PhoneStateReceiver(this);
            telephonyManager.listen(mPhoneStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService (from the background), the service must go to the
        // foreground at once.
        if (intent != null && intent.getBooleanExtra("service_is_background", false)) {
            Notification notification = Utils.createForegroundService(this,
                    ResourcesUtil.getString(R.string.lockscreen_channel_name),
                    ResourcesUtil.getString(R.string.lockscreen_channel_description),
                    ResourcesUtil.getString(R.string.lockscreen_notification_title),
                    ResourcesUtil.getString(R.string.lockscreen_notification_content));
            if (notification != null) {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mLockscreenReceiver);
        if (mPhoneStateReceiver != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneStateReceiver, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
