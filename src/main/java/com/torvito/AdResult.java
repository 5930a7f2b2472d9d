package com.torvito;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer to get_ad: the HTTP status and message, and from the JSON body the ad's HTML ("ads"), its
 * tracker link ("tracker_link") and the app icon (downloaded from the "icon" URL by {@link AdRequest}).
 */
public class AdResult {
	public int status;
	public String message;
	private String mAds;
	private String mTrackerLink;
	private String mIconUrl;
	private Bitmap mAppIcon;

	public AdResult(int status, String message) {
		this.status = status;
		this.message = message;
	}

	static AdResult parse(int status, String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		AdResult result = new AdResult(status, json.optString("message"));
		result.mAds = json.optString("ads");
		result.mTrackerLink = json.optString("tracker_link");
		result.mIconUrl = json.optString("icon", null);
		return result;
	}

	String getIconUrl() {
		return mIconUrl;
	}

	void setAppIcon(Bitmap icon) {
		mAppIcon = icon;
	}

	public String getAds() {
		return mAds;
	}

	public String getTrackerLink() {
		return mTrackerLink;
	}

	public Bitmap getAppIcon() {
		return mAppIcon;
	}
}
