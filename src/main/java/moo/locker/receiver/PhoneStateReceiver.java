package moo.locker.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import moo.locker.backend.Link;
import moo.locker.backend.LockscreenBackend;
import moo.locker.core.App;
import moo.locker.core.Logger;
import moo.locker.util.LockUtil;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

/**
 * 전화 수신.
 * 전화 수신시 전화화면이 노출될 수 있도록 한다.
 */
public class PhoneStateReceiver extends PhoneStateListener {

	private LockscreenBackend mLockscreenBackend;
	private Context mContext;

	public PhoneStateReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onCallStateChanged(final int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		Logger.e("PhoneStateReceiver:onCallStateChanged:" + state);
		final SharedPreferencesUtil pref = new SharedPreferencesUtil(mContext);
		App.init(mContext);

		// The default case is grouped with ringing and off-hook, so any state other than idle also
		// sends the broadcast.
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
			default:
				if (Utils.isLockscreenServiceRunning(mContext)) {
				    // Sent only while the lock screen service is running.
				    mContext.sendBroadcast(new Intent("phone.ringing"));
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Clears the flag as well as stopping the service, so a lost permission also turns
				// the lock screen setting off.
				if (!Utils.hasPermission(mContext) || !pref.getBooleanValue(LockUtil.IS_LOCKSCREEN_RUNNING, false)) {
					pref.putBooleanValue(LockUtil.IS_LOCKSCREEN_RUNNING, false);
					LockUtil.stopLockScreenService(mContext);
					return;
				}
				
				/* 잠금화면을 확인하고 잠금화면을 다시 띄운다.
				 * 혹시 권한이 없어져서 잠금화면이 실행되지 않을 수 있게 한다.
				 * 예) 잠금화면이 실행중인데 전화가 오고, 사용자가 잠금화면 권한을 해지한 후, 전화가 종료되면
				 *    화면 블록킹 화면이 보이게 되어 처리해준다. */
				pref.putBooleanValue(LockUtil.IS_LOCKSCREEN_RUNNING, true);
				// Reopens the lock screen after the same delay as LockscreenReceiver, and only if
				// the backend confirms it should open.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mLockscreenBackend == null)
							mLockscreenBackend = new LockscreenBackend(mContext);

						if (mLockscreenBackend.verifyOpenLockscreen(mContext)) {
							LockscreenReceiver.startLockscreen(mContext);
						}
					}
				}, Link.getLockscreenDelaySecond());
				
				break;
		}
	}
}
