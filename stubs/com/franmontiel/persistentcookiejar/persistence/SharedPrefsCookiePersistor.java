package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Replacement for PersistentCookieJar's SharedPreferences store (the library is not served by a
 * registry): keeps the persistent cookies as Set-Cookie strings keyed by url and name.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences mPref;

    public SharedPrefsCookiePersistor(Context context) {
        mPref = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPref.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse(entry.getKey().substring(0, entry.getKey().lastIndexOf('|')));
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPref.edit();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                editor.putString(key(cookie), cookie.toString());
            }
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mPref.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }
}
