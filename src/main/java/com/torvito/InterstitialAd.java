/*
 * Loads a full-screen ad and shows it in InterstitialAdActivity. loadAd builds the same kind of
 * URL as the banner and runs an AdRequest. A 200 response stores the AdResult and marks the ad
 * ready at once, without rendering anything here. show passes the HTML, the tracker link and the
 * status object's event id to the activity as intent extras. The activity builds its own
 * InterstitialAdStatus with that id, so its "showed", "clicked" and "closed" events reach the
 * listener registered in this constructor.
 */
package com.torvito;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class InterstitialAd implements Ad {

	private static final int REQUEST_CODE = 1;
	private static final String TAG = "[AdSdk]InterstitialAd";
	private static String mBaseUrl = "http://www.adserver.example/get_ad/?sid=%s&os=android";
	private static String mTestUrl = "http://www.adtest.example/ads/?act=get_ad&sid=%s&os=android";
	private AdRequest mAdRequest;
	private AdResult mAdResult;
	private AdListener mAdListener;
	private InterstitialAdStatus mAdStatus;
	private Context mContext;
	/**
	 * True only from a 200 response until the next loadAd call.
	 */
	private boolean mReady = false;
	private String mSpaceId;
	private boolean mTesting = false;

	public InterstitialAd(Context context, String spaceId) {
		mContext = context;
		mSpaceId = spaceId;

		Log.d(TAG, "init with space id:" + spaceId);
		mAdStatus = new InterstitialAdStatus();
		mAdStatus.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					String status = evt.getPropertyName();
					// Events that arrive before a successful response, or while no listener is
					// set, are dropped.
					if (mReady && mAdListener != null) {
						if (status.equals("clicked")) {
							mAdListener.onLeaveApplication(getAd());
						} else if (status.equals("closed")) {
							mAdListener.onDismissScreen(getAd());
						} else if (status.equals("showed")) {
							mAdListener.onPresentScreen(getAd());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

		});
		// Created up front so that stopLoading and the status check in loadAd always have an
		// instance.
		mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
		return;
	}

	@Override
	public boolean isReady() {
		return mReady;
	}

	@Override
	public void loadAd() {
		// Cleared first, so show only logs until the new response arrives.
		mReady = false;
		mAdStatus.reset();
		DeviceInfo deviceInfo = AdUtils.getDeviceInfo();
		if (AdUtils.isDeviceInfoReady()) {
			String url = "";
			if (mTesting) {
				url = String.format(mTestUrl, this.mSpaceId);
			} else {
				url = String.format(mBaseUrl, this.mSpaceId);
			}
			// Each entry is added as "&entry" after the base URL; a null array adds nothing.
			String[] paramArray = deviceInfo.toArray("ad");
			if (paramArray != null) {
				for (int i = 0; i < paramArray.length; i++) {
					url += "&" + paramArray[i];
				}
			}
			// An AsyncTask runs only once, so a used request is replaced before execute.
			if (mAdRequest.getStatus() != AsyncTask.Status.PENDING) {
				mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
			}
			mAdRequest.execute(new String[] { url });
		} else {
			// If device info is not ready, loading is retried from this AdUtils onload callback.
			new AdUtils() {

				@Override
				public void onload() {
					InterstitialAd.this.loadAd();
				}

			}.request(mContext);
		}

	}

	private ResponseInterface mResponseHandler = new ResponseInterface() {

		@Override
		public void onResponse(AdResult response) {
			try {
				if (response.status != 200) {

					mReady = false;
					AdErrorCode errCode = new AdErrorCode(response.status,
							response.message);
					if (mAdListener != null) {
						mAdListener.onFailedToReceiveAd(getAd(), errCode);
					}
				} else {
					mAdResult = response;
					// Ready as soon as the data arrives; rendering happens later in the activity.
					mReady = true;
					if (mAdListener != null) {
						mAdListener.onReceiveAd(getAd());
					}
				}
			} catch (Exception e) {
				/* ignore exception */
			}
		}
	};

	@Override
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	@Override
	public void setTesting(boolean status) {
		mTesting = status;
	}

	@Override
	public void show() {
		if (mReady) {
			Log.d(TAG, "open interstital ads activity");
			Intent adIntent = new Intent(mContext, InterstitialAdActivity.class);
			adIntent.putExtra("html", mAdResult.getAds());
			adIntent.putExtra("tracking_link", mAdResult.getTrackerLink());
			// The activity reuses this id, so its status events fire into the listener registered
			// in this object's status.
			adIntent.putExtra("ad_status_id", mAdStatus.getEventId());

			// Required because mContext may not be an Activity, and starting an activity from any
			// other context needs a new task.
			adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(adIntent);
		} else {
			Log.d(TAG, "ads not ready");
		}
	}

	private Ad getAd() {
		return this;
	}

	@Override
	public void stopLoading() {
		mAdRequest.abort();
	}
}
