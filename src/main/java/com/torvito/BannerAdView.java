/*
 * Shows a fixed-size banner ad in a RelativeLayout that hosts an AdWebView. loadAd builds a
 * request URL from the space id and device parameters and runs an AdRequest. mResponseHandler then
 * either reports a failure to the listener or passes the returned HTML to the web view, whose
 * onLoad callback marks the ad ready and notifies the listener. Showing, hiding and clicks go
 * through an InterstitialAdStatus, whose property-change listener turns its "showed", "closed" and
 * "clicked" events into listener calls, but only once the ad is ready. The constructor runs init
 * before anything else, because init creates the web view, the status object and the first
 * request.
 */
package com.torvito;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BannerAdView extends RelativeLayout implements Ad {

	private static final int REQUEST_CODE = 6;
	private static final String TAG = "[AdSdk]BannerAdView";

	/**
	 * String.format puts mSpaceId into the %s placeholder. Device parameters are added later with
	 * '&', so both URLs must already carry a query string.
	 */
	private static String mBaseUrl = "http://www.adserver.example/get_ad/?sid=%s&os=android";
	private static String mTestUrl = "http://www.adtest.example/ads/?act=get_ad&sid=%s&os=android";
	private AdRequest mAdRequest;
	private AdResult mAdResult;
	private InterstitialAdStatus mAdStatus;
	private final Context mContext;
	private final String mSpaceId;
	private boolean mTesting = false;
	/**
	 * Both sizes start in dp, and init overwrites them once with pixel values. Running the
	 * conversion a second time would treat pixels as dp.
	 */
	private int mHeight = 50;
	private int mWidth = 320;
	private boolean mReady = false;
	private boolean mShow = false;
	private AdWebView mWebview;
	private AdListener mAdListener = null;

	public BannerAdView(Context context, String spaceId) {
		super(context);
		mContext = context;
		mSpaceId = spaceId;
		this.init();
	}

	/**
	 * The int cast truncates the result. For example, 50dp at density 1.5 gives 75 px.
	 */
	private int convertDpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void hide() {
		mShow = false;
		setVisibility(View.INVISIBLE);
		// Fires "closed", which the status listener passes on as onDismissScreen only while mReady
		// is true.
		mAdStatus.setClosed(true);
	}

	private void init() {

		Log.d(TAG, "init with space id:" + mSpaceId);

		mWidth = convertDpToPx(mWidth);
		mHeight = convertDpToPx(mHeight);
		mWebview = new AdWebView(mContext);
		mWebview.setListener(new AdsHandleInterface() {

			@Override
			public void onLoad() {
				mReady = true;
				// Fires "showed" here only if show() ran before the HTML finished loading;
				// otherwise show() fires it. Either way, onPresentScreen follows whichever of the
				// two happens second.
				mAdStatus.setShowed(mShow && mReady);
				if (mAdListener != null) {
					mAdListener.onReceiveAd(getAd());
				}
			}

			@Override
			public boolean onClick() {
				showAds();
				return true;
			}

			@Override
			public boolean onClose() {
				hide();
				return true;
			}
		});
		RelativeLayout.LayoutParams webviewParam = new RelativeLayout.LayoutParams(
				mWidth, mHeight);
		mWebview.setLayoutParams(webviewParam);
		mWebview.init();
		addView(mWebview);

		mAdStatus = new InterstitialAdStatus();
		mAdStatus.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				try {
					String status = evt.getPropertyName();
					// Events that arrive before the ad has loaded, or while no listener is set,
					// are dropped silently.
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
					/* ignore exception */
				}
			}

		});

		// Created here so that stopLoading and the status check in loadAd have an instance even
		// before the first load.
		mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
		return;
	}

	@Override
	public void loadAd() {
		mWebview.show();
		// Cleared before the request, so isReady reports false until the new HTML finishes loading
		// in the web view.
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
			// Each entry is added as "&entry". For example, entries "a=1" and "b=2" turn
			// "...&os=android" into "...&os=android&a=1&b=2"; a null array adds nothing.
			String[] paramArray = deviceInfo.toArray("ad");
			if (paramArray != null) {
				for (int i = 0; i < paramArray.length; i++) {
					url += "&" + paramArray[i];
				}
			}
			// An AsyncTask can be executed only once, so a request that has started or finished is
			// replaced with a fresh one before execute.
			if (mAdRequest.getStatus() != AsyncTask.Status.PENDING) {
				mAdRequest = new AdRequest(mContext, mResponseHandler, REQUEST_CODE);
			}
			mAdRequest.execute(new String[] { url });
		} else {
			// When device info is not ready yet, this anonymous AdUtils calls loadAd again from
			// onload, and the call then takes the branch above.
			new AdUtils() {

				@Override
				public void onload() {
					BannerAdView.this.loadAd();
				}

			}.request(mContext);
		}

	}

	@Override
	public boolean isReady() {
		return mReady;
	}

	private ResponseInterface mResponseHandler = new ResponseInterface() {

		@Override
		public void onResponse(AdResult response) {
			// A null response throws inside the try and reaches the catch. The catch then skips
			// the listener, because response is null.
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
					// Success does not set mReady here; readiness waits for the web view's onLoad
					// callback.
					mWebview.setHtml(mAdResult.getAds());
				}
			} catch (Exception e) {
				/* report the failed load to the listener */
				mReady = false;
				if (mAdListener != null && response != null) {
					mAdListener.onFailedToReceiveAd(getAd(), new AdErrorCode(
							response.status, String.valueOf(e.getMessage())));
				}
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
		mShow = true;
		setVisibility(View.VISIBLE);
		mAdStatus.setShowed(mShow && mReady);
	}

	/**
	 * Needs mAdResult from a 200 response, since it reads the tracker link from it. The "clicked"
	 * event fires after the browser is launched.
	 */
	public void showAds() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(mAdResult.getTrackerLink()));
		mContext.startActivity(browserIntent);
		mAdStatus.setClicked(true);
	}

	@Override
	public void stopLoading() {
		// Stops both the network request and any page still loading in the web view.
		mAdRequest.abort();
		mWebview.stopLoading();
	}

	private Ad getAd() {
		return this;
	}
}
