package com.synevik.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WeatherProvider's settings: how often to refresh and how long a result stays valid, in seconds.
 */
public class WeatherSettings {
    private static final WeatherSettings INSTANCE = new WeatherSettings();

    private int mRefreshInterval;
    private int mCacheExpiry;

    public static WeatherSettings getInstance() {
        return INSTANCE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setRefreshInterval(int seconds) {
        mRefreshInterval = seconds;
    }

    public void setCacheExpiry(int seconds) {
        mCacheExpiry = seconds;
    }
}
