/*
 * Runs on boot-completed and screen-off broadcasts and decides, after a delay, whether to bring up
 * the lock screen activity, start the lock screen service, or call notifyOtherLockscreen. If
 * permissions are missing or the saved running flag is off, it stops the service instead.
 * startLockscreen is also called from PhoneStateReceiver. It first checks for a Xiaomi MIUI device
 * where the float-window app op is denied, which it detects by running getprop, and then checks
 * the overlay permission on Marshmallow and later.
 */
package moo.locker.receiver;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import moo.locker.activity.LockScreenActivity;
import moo.locker.activity.PermissionActivity;
import moo.locker.backend.Link;
import moo.locker.backend.LockscreenBackend;
import moo.locker.core.App;
import moo.locker.util.LockUtil;
import moo.locker.util.RootUtil;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

public class LockscreenReceiver extends BroadcastReceiver {

	private LockscreenBackend mLockscreenBackend;
	private static final String TAG = "LockscreenReceiver";

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkOp(int op) {
		AppOpsManager manager = (AppOpsManager) App.getInstance().getSystemService(Context.APP_OPS_SERVICE);
		try {
			// Reflection is used to call AppOpsManager.checkOp(int, int, String); any failure,
			// including a missing method or a failed invoke, ends in the catch and gives false.
			Method method = AppOpsManager.class.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
			return AppOpsManager.MODE_ALLOWED == (Integer) method.invoke(manager, new Object[]{op, Binder.getCallingUid(), App.getInstance().getApplicationContext().getPackageName()});
		} catch (Exception e) {
		}
		return false;
	}


	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Runs the getprop shell command and keeps only the first line of its output; an
			// IOException makes the result null.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()),
					1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			line = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}

	public static boolean isMiUi() {
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isMiuiFloatWindowOpAllowed() {
		// 24: OP_SYSTEM_ALERT_WINDOW
		return !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || !isMiUi() || RootUtil.isDeviceRooted() || checkOp(24);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// A broadcast can arrive before the App singleton exists, for example right after boot, so
		// it is set up here before anything uses it.
		if (App.getInstance() == null) {
			App.init(context);
		}
		final SharedPreferencesUtil pref = new SharedPreferencesUtil(context);

		
		// The saved running flag must be on for any work to happen; otherwise the service is
		// stopped even if it was running.
		if (!Utils.hasPermission(context) || !pref.getBooleanValue(LockUtil.IS_LOCKSCREEN_RUNNING, false)) {
			LockUtil.stopLockScreenService(context);
			return;
		}

		/*----------------------------------
		 * 화면 off 하거나 부팅 했을때.
		 * 잠금화면 서비스 실행하게 한다.
		 *----------------------------------*/
		if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_SCREEN_OFF)) ) {
	
			// The Handler binds to the looper of the thread that runs onReceive, and postDelayed
			// reads the delay as milliseconds.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The backend is created lazily on the first delayed run and then kept on this
					// receiver instance.
					if (mLockscreenBackend == null)
						mLockscreenBackend = new LockscreenBackend(context);
					
					if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
						if (mLockscreenBackend.verifyOpenLockscreen(context)) {
							startLockscreen(context);
						} else {
							// On boot, when the lock screen should not open, the service is
							// started in background mode so it keeps running for later screen-off
							// events.
							LockUtil.openLockScreenService(context, true);
						}
					} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						if (mLockscreenBackend.verifyOpenLockscreen(context)) {
							startLockscreen(context);
						} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
							// On screen off, when this lock screen is not opened,
							// notifyOtherLockscreen is called instead.
							mLockscreenBackend.notifyOtherLockscreen(context);
						}										
					}
				}
			}, Link.getLockscreenDelaySecond());

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkDrawOverlayPermission() {
		/** check if we already  have permission to draw over other apps */
		if (!Settings.canDrawOverlays(App.getInstance())) {
			// 잠금화면 표시를 위한 권한이 없어 시작하지 않음.
			return false;
		}
		return true;
	}

	public static void startLockscreen(Context context) {
		// On MIUI devices without the float-window op, the user is sent to PermissionActivity and
		// the lock screen is not started.
		if (!isMiuiFloatWindowOpAllowed()) {
			Intent intent = new Intent(context, PermissionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}

		/** check if the build is Marshmallow or later */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			/**
			 * 잠금화면 표시를 위한 권한이 없어 시작하지 않음.
			 */
			if(!checkDrawOverlayPermission()) return;
		}

		// The running flag is read again because settings may have changed during the delay; if it
		// is now off, no activity is started.
		SharedPreferencesUtil pref = new SharedPreferencesUtil(context);
		/* 혹시 설정이 변경되었을 수도 있다. 이때는 잠금화면을 다시 시작하지 않는다. */
		if (pref.getBooleanValue(LockUtil.IS_LOCKSCREEN_RUNNING, false)) {
			Intent intent = new Intent(context, LockScreenActivity.class);
			// NEW_TASK is needed to start an activity from a receiver or service context;
			// CLEAR_TOP reuses an existing lock screen instance, and EXCLUDE_FROM_RECENTS keeps it
			// out of the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
}
