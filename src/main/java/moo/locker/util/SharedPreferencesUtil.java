package moo.locker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Typed access to the app's default shared preferences.
 */
@SuppressWarnings("deprecation")
public class SharedPreferencesUtil {
    private final SharedPreferences mPref;

    public SharedPreferencesUtil(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public void putBooleanValue(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public void putIntValue(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    public void putStringValue(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public Set<String> getStringSetValue(String key, Set<String> defaultValue) {
        return mPref.getStringSet(key, defaultValue);
    }
}
