package com.torvito;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Hosts a {@link PopUpAdView} as an overlay: its shrunk icon can be dragged and snaps to the nearer edge, and while
 * expanded its ad page covers the screen. Started with the extras "space_id" and "testing"; the ad stops it on close.
 */
public class PopUpAdService extends Service {
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private PopUpAdView mAdView;
	private boolean mExtendedShown = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static int overlayType() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mAdView == null && intent != null) {
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			mAdView = new PopUpAdView(this, intent.getStringExtra("space_id")) {
				private int mTouchX, mTouchY, mStartX, mStartY;
				private boolean mMoved;

				@Override
				protected boolean onDrag(View view, MotionEvent event) {
					int x = (int) event.getRawX(), y = (int) event.getRawY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mTouchX = x;
						mTouchY = y;
						mStartX = mParams.x;
						mStartY = mParams.y;
						mMoved = false;
						return false;
					case MotionEvent.ACTION_MOVE:
						mMoved |= Math.abs(x - mTouchX) > 10 || Math.abs(y - mTouchY) > 10;
						mParams.x = mStartX + x - mTouchX;
						mParams.y = mStartY + y - mTouchY;
						mWindowManager.updateViewLayout(this, mParams);
						return mMoved;
					case MotionEvent.ACTION_UP:
						Point edge = getEdgePoint(mParams.x, mParams.y);
						mParams.x = edge.x;
						mParams.y = edge.y;
						mWindowManager.updateViewLayout(this, mParams);
						return mMoved;
					}
					return false;
				}

				@Override
				protected boolean onChange() {
					showExtended(isExpand());
					return true;
				}
			};
			mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			mParams.gravity = Gravity.TOP | Gravity.START;
			Point edge = mAdView.getEdgePoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
			mParams.x = edge.x;
			mParams.y = edge.y;
			mWindowManager.addView(mAdView, mParams);
			mAdView.setTesting(intent.getBooleanExtra("testing", false));
			mAdView.loadAd();
		}
		return START_NOT_STICKY;
	}

	private void showExtended(boolean show) {
		if (show == mExtendedShown) {
			return;
		}
		if (show) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
					0, PixelFormat.TRANSLUCENT);
			mWindowManager.addView(mAdView.getExtendedView(), params);
		} else {
			mWindowManager.removeView(mAdView.getExtendedView());
		}
		mExtendedShown = show;
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.stopLoading();
			showExtended(false);
			mWindowManager.removeView(mAdView);
			mAdView = null;
		}
		super.onDestroy();
	}
}
