/*
 * Shows and hides a full-screen lock view as a window over other apps through WindowManager, and
 * starts or stops LockscreenService. A caller gets an instance from getInstance, sets the view
 * with setLockView, then calls lock and later unlock; isLocked makes repeated lock or unlock calls
 * do nothing. The static helpers start the service as a foreground service when it runs in the
 * background on Android O and later, and restart a foreground-running service in non-background
 * mode.
 */
package moo.locker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import moo.locker.core.App;
import moo.locker.core.Config;
import moo.locker.service.LockscreenService;

/**
 * 잠금화면 관리.
 */
public class LockUtil {
	public static final String IS_LOCKSCREEN_RUNNING = "is_lockscren_running";

	/**
	 * Static, so it is shared by all instances; each constructor call replaces it and each unlock
	 * clears it.
	 */
	private static Activity		mActivity;
	private static SharedPreferencesUtil  	mPref;
	private static Config		mConfig;

	private WindowManager		mWindowManager;
	private View				mLockView;
	private boolean				isLocked;
	private WindowManager.LayoutParams		mLockViewLayoutParams;

	public LockUtil(Activity activity) {
		mActivity = activity;

		isLocked = false;

		if(mWindowManager == null){
			mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		}

		mLockViewLayoutParams = new WindowManager.LayoutParams();
		mLockViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 잠금화면 사이즈
		mLockViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;  // 잠금화면 사이즈
		// The window type comes from Utils; FLAG_LAYOUT_IN_SCREEN lets the view cover the whole
		// screen, and the toast animation gives the fade in and out.
		mLockViewLayoutParams.type = Utils.getLockscreenWindowFlag();
		mLockViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mLockViewLayoutParams.windowAnimations = android.R.style.Animation_Toast;

	}

	/**
	 * 잠금화면 서비스를 시작한다.
	 *
	 * @param context context
	 * @param isBackground isBackground
	 */
	public static void openLockScreenService(Context context, boolean isBackground) {
		if (context != null && Utils.isLockscreenServiceRunning(context) == false) {
			Intent intent = new Intent(context, LockscreenService.class);
			intent.putExtra("service_is_background", isBackground);
			intent.setPackage(Utils.getAppId(context));
			// From Android O on, a background start must use startForegroundService, and the
			// service is then expected to call startForeground soon after.
			if (isBackground && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} else {
			// If the service is already running in the foreground, it is stopped and started again
			// with isBackground false, which on any version goes through startService.
			if (Utils.isServiceRunningForeground(context, LockscreenService.class, Utils.getAppId(context))) {
				context.stopService(new Intent(context, LockscreenService.class));
				openLockScreenService(context, false);
			}
		}
	}

	public static void stopLockScreenService(Context context) {
		if (context != null && Utils.isLockscreenServiceRunning(context)) {
			context.stopService(new Intent(context, LockscreenService.class));
		}
	}

	/*
	 * 잠금 화면을 활성화
	 */
	public synchronized void lock(){
		// Without a view set by setLockView, lock does nothing; isLocked stops the same view from
		// being added twice.
		if(mLockView!=null && isLocked == false){
			mWindowManager.addView(mLockView, mLockViewLayoutParams);
			isLocked = true;
			
			App.isLockscreenServiceRunning = true; //잠금화면 실행상태 확인
		}
	}
	
	/*
	 * 잠금화면을 설정
	 */
	public synchronized void setLockView(View lockView) {
        mLockView = lockView;
    }

	/*
	 * 잠금 화면을 해제
	 */
	public synchronized void unlock(){
		if(mWindowManager!=null && isLocked==true){
			try{
				// If removeView throws IllegalArgumentException, the exception is dropped and
				// isLocked stays true.
				mWindowManager.removeView(mLockView);
				isLocked = false;
				
				App.isLockscreenServiceRunning = false;
			}catch(IllegalArgumentException ex){}
		}

		// The static activity reference is cleared even when no view was removed.
		mActivity = null;
	}
	
	public static synchronized LockUtil getInstance(Activity activity){

		// Each call builds a new instance, so lock state is not shared between callers.
		LockUtil lockUtil = new LockUtil(activity);

		return lockUtil;
	}

}
