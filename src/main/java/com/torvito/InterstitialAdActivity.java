/*
 * Full-screen activity that renders the interstitial HTML passed in its intent extras. It reports
 * its lifecycle through an InterstitialAdStatus built with the caller's event id. The web view
 * starts hidden and is revealed, with a "showed" event, only when its content loads. A click opens
 * the tracking link in a browser and fires "clicked"; a close request finishes the activity, and
 * its onDestroy fires "closed".
 */
package com.torvito;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class InterstitialAdActivity extends Activity {
	private static final String TAG = "[AdSdk]InterstitialAdActivity";
	private InterstitialAdStatus mAdStatus;
	private int mEventId;
	private String mHtml;
	private String mTrackingLink;
	private AdWebView mWebview;

	private void init() {
		// Reusing the passed id, instead of taking a new counter value, makes fireEvent find the
		// listener that InterstitialAd registered.
		mAdStatus = new InterstitialAdStatus(mEventId);
		mWebview = new AdWebView(this);
		mWebview.setListener(new AdsHandleInterface() {

			@Override
			public void onLoad() {
				mAdStatus.setShowed(true);
				mWebview.show();
			}

			@Override
			public boolean onClick() {
				showAds();
				return true;
			}

			@Override
			public boolean onClose() {
				finish();
				return true;
			}
		});

		mWebview.init();
		// Kept hidden until onLoad, so the page appears only after its content has loaded.
		mWebview.hide();
		mWebview.setHtml(this.mHtml);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setGravity(Gravity.CENTER);

		ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(mWebview, rlp);

		this.setContentView(layout);
	}

	private void showAds() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(mTrackingLink));
		startActivity(browserIntent);
		mAdStatus.setClicked(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which init calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// The extras must be present. getInt returns 0 when the id is missing, and no status with
		// id 0 is ever registered, because the counter starts at 1.
		Bundle b = this.getIntent().getExtras();
		mHtml = b.getString("html");
		mTrackingLink = b.getString("tracking_link");
		mEventId = b.getInt("ad_status_id");

		init();

	}

	@Override
	public void onDestroy() {
		// Fires whenever the activity is destroyed, including through finish from onClose.
		mAdStatus.setClosed(true);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
}
