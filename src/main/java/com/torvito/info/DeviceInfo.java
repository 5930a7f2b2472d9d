package com.torvito.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the ad server is told about the device, as key=value query fields: "ad" for get_ad, "track" for
 * track_install (which adds the app's version and first install time).
 */
public class DeviceInfo {
	private final String mUdid;
	private final String mAdvertisingId;
	private final String mPackageName;
	private final String mVersion;
	private final long mFirstInstallTime;

	DeviceInfo(Context context, String advertisingId) {
		mUdid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		mAdvertisingId = advertisingId;
		mPackageName = context.getPackageName();
		String version = "";
		long installTime = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
			version = info.versionName;
			installTime = info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			/* not installed as a package: no version */
		}
		mVersion = version;
		mFirstInstallTime = installTime;
	}

	public String[] toArray(String kind) {
		List<String> fields = new ArrayList<>();
		add(fields, "udid", mUdid);
		add(fields, "adid", mAdvertisingId);
		add(fields, "mdl", Build.MODEL);
		add(fields, "osv", Build.VERSION.RELEASE);
		add(fields, "app", mPackageName);
		if ("ad".equals(kind)) {
			add(fields, "lang", Locale.getDefault().getLanguage());
		} else if ("track".equals(kind)) {
			add(fields, "ver", mVersion);
			add(fields, "fit", String.valueOf(mFirstInstallTime / 1000));
		}
		return fields.toArray(new String[0]);
	}

	private static void add(List<String> fields, String key, String value) {
		try {
			fields.add(key + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			fields.add(key + "=");
		}
	}
}
