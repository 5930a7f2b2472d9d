package com.torvito;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one ad: GET of the get_ad URL, the JSON answer parsed into an {@link AdResult}, and the app icon it names
 * downloaded. The result goes to the {@link ResponseInterface} on the main thread; a failed request gives status -1.
 */
public class AdRequest extends AsyncTask<String, Void, AdResult> {
	private static final String TAG = "[AdSdk]AdRequest";
	private final ResponseInterface mResponseInterface;
	private final int mRequestCode;
	private volatile HttpURLConnection mConnection;

	public AdRequest(Context context, ResponseInterface responseInterface, int requestCode) {
		mResponseInterface = responseInterface;
		mRequestCode = requestCode;
	}

	@Override
	protected AdResult doInBackground(String... urls) {
		try {
			Log.d(TAG, "request " + mRequestCode + ": " + urls[0]);
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			mConnection = connection;
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int status = connection.getResponseCode();
			if (status != 200) {
				AdResult failed = new AdResult(status, connection.getResponseMessage());
				connection.disconnect();
				return failed;
			}
			AdResult result = AdResult.parse(status, read(connection.getInputStream()));
			connection.disconnect();
			if (result.getIconUrl() != null && !isCancelled()) {
				try {
					HttpURLConnection icon = (HttpURLConnection) new URL(result.getIconUrl()).openConnection();
					mConnection = icon;
					if (icon.getResponseCode() == 200) {
						result.setAppIcon(BitmapFactory.decodeStream(icon.getInputStream()));
					}
					icon.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "icon: " + e);
				}
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			HttpURLConnection failedConnection = mConnection;
			if (failedConnection != null) {
				failedConnection.disconnect();
			}
			return new AdResult(-1, e.toString());
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(AdResult result) {
		if (mResponseInterface != null) {
			mResponseInterface.onResponse(result);
		}
	}

	public void abort() {
		cancel(true);
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
