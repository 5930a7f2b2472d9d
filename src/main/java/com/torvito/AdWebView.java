package com.torvito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an ad's HTML. Until enableTouch() a tap anywhere on it is the ad's click; after it the page gets the touches
 * and a link it opens is the click. The page loading tells onLoad, window.close() in the page tells onClose.
 */
public class AdWebView extends WebView {
	private AdsHandleInterface mListener;
	private boolean mTouchEnabled = false;

	public AdWebView(Context context) {
		super(context);
	}

	public void setListener(AdsHandleInterface listener) {
		mListener = listener;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		setBackgroundColor(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportMultipleWindows(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (mListener != null) {
					mListener.onLoad();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return mListener != null && mListener.onClick();
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	public void setHtml(String html) {
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	public void enableTouch() {
		mTouchEnabled = true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) {
			if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
				mListener.onClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
