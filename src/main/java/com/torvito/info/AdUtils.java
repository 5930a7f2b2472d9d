package com.torvito.info;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Gathers the {@link DeviceInfo} once per process (the advertising id lookup runs in the background), then calls
 * onload() on the main thread. Callers subclass it with their own onload().
 */
public abstract class AdUtils {
	private static final String TAG = "[AdSdk]AdUtils";
	private static volatile DeviceInfo sDeviceInfo;

	public AdUtils() {
	}

	public abstract void onload();

	public void request(Context context) {
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (sDeviceInfo == null) {
					String advertisingId = null;
					try {
						advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
					} catch (Exception e) {
						Log.e(TAG, "no advertising id: " + e);
					}
					sDeviceInfo = new DeviceInfo(appContext, advertisingId);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onload();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static DeviceInfo getDeviceInfo() {
		return sDeviceInfo;
	}

	public static boolean isDeviceInfoReady() {
		return sDeviceInfo != null;
	}
}
