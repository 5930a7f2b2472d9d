package moo.locker.common;

import android.webkit.CookieManager;

import okhttp3.CookieJar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moo.locker.util.Utils;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the HTTP client and the WebView on one cookie store, the shared CookieManager. Cookies set
 * on one side are sent by the other.
 */
public class SyncCookieHandler implements CookieJar {
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();

        for (Cookie cookie : cookies) {
            // Each cookie is stored under the full request URL string.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = webviewCookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            //We can split on the ';' char as the cookie manager only returns cookies
            //that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                Cookie parsed = Cookie.parse(url, header);
                if (parsed != null) {
                    cookies.add(parsed);
                }
            }
            // The lang cookie is rebuilt on every request from the current language and never
            // written to the CookieManager.
            cookies.add(createNonPersistentCookie(cookiesString));
            return cookies;
        }

        // No stored cookies yields the lang cookie alone.
        return Collections.singletonList(createNonPersistentCookie(cookiesString));
    }

    private Cookie createNonPersistentCookie(String cookiesString) {
        return new Cookie.Builder()
                .domain("app.example")
                .path("/")
                .name("lang")
                .value(Utils.getCurrentLang())
                .httpOnly()
                .secure()
                .build();
    }
}
