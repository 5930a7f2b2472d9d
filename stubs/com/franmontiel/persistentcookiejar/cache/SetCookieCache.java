package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Replacement for PersistentCookieJar's in-memory cookie cache (the library is not served by a
 * registry): one cookie per name, domain and path, a newer one replacing the older.
 */
public class SetCookieCache {
    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public synchronized void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mCookies.put(key(cookie), cookie);
        }
    }

    public synchronized List<Cookie> getAll() {
        return new ArrayList<>(mCookies.values());
    }

    public synchronized void remove(Cookie cookie) {
        mCookies.remove(key(cookie));
    }
}
