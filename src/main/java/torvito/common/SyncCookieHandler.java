/*
 * Bridges OkHttp's cookie jar to the Android WebView CookieManager, so HTTP calls and web views
 * share one cookie store. On each request it reads the cookie string stored for the full URL,
 * parses each name=value pair back into an OkHttp Cookie and adds a "lang" cookie with the current
 * language code. On each response it hands the cookies to Locker.setAppCookie and writes each one
 * into the CookieManager.
 */
package torvito.common;

import android.webkit.CookieManager;

import torvito.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moo.locker.Locker;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SyncCookieHandler implements CookieJar {
    /**
     * Process-wide WebView cookie store, fetched once when the handler is built.
     */
    private CookieManager cookieManager;

    public SyncCookieHandler() {
        cookieManager = CookieManager.getInstance();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString(); // full url
        String cookiesString;
        try {
            cookiesString = cookieManager.getCookie(urlString);
        } catch (IllegalStateException e) {
            cookiesString = null;
        }
        if (cookiesString != null && !cookiesString.isEmpty()) {
            //We can split on the ';' char as the cookie manager only returns cookies
            //that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                // Pairs that Cookie.parse rejects are dropped silently rather than failing the
                // request.
                if (cookie != null && cookie.value() != null && cookie.name() != null) {
                    cookies.add(cookie);
                }
            }
            // add default lang
            cookies.add(defaultLangCookie());
            return cookies;
        }

        // With a null or empty stored string the request still carries the language cookie, so
        // both paths always send exactly one "lang" cookie added here.
        return Collections.singletonList(defaultLangCookie());
    }


    /**
     * Built fresh on each call, so the value follows whatever Utils.getLanguageCode() returns at
     * that moment; it is scoped to path "/" and marked secure.
     */
    public static Cookie defaultLangCookie() {
        return new Cookie.Builder().domain("service.example")
                .path("/")
                .name("lang")
                .value(Utils.getLanguageCode())
                .secure()
                .build();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        Locker.setAppCookie(url, cookies);
        for (Cookie cookie : cookies) {
            // Cookie.toString() gives the Set-Cookie form with its attributes, so the
            // CookieManager keeps expiry and domain for later getCookie lookups.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
