package moo.locker.core;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import okhttp3.Call;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import moo.locker.backend.NoticeBackend;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.common.SyncCookieHandler;
import moo.locker.util.Utils;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Helper for sending HTTP requests.
 */
public class Http {

    public static String sUserAgent;
    private static OkHttpClient sClient;
    private static PersistentCookieJar mCookieJar;
    private static String sAppKey;

    public static String getCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    public static String getDefaultAgent()
    {
        // Computed once and cached. It needs App.getInstance() set, since the WebView default
        // agent requires a context.
        if (sUserAgent == null || sUserAgent.isEmpty())
        {
            sUserAgent = System.getProperty("http.agent");
            sUserAgent = WebSettings.getDefaultUserAgent(App.getInstance());
        }

        return sUserAgent;
    }

    /**
     * Send an HTTP request.
     *
     * @return Transmitter to attach url, parameters and send http request.
     */
    public static Request request()
    {
        // The client is built lazily on the first request() and then shared. Connect, read and
        // write each time out after 20 seconds.
        if (sClient == null)
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The persistent jar is only read by getAllCookies; requests use SyncCookieHandler.
            mCookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));

            builder.cookieJar(new SyncCookieHandler());

            sClient =
                    builder
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
        }

        // Looked up on each request() until a notice with an app key arrives, then kept for the
        // life of the process.
        if (sAppKey == null)
        {
            NoticeResponse noticeResponse = NoticeBackend.getNoticeResponse();

            if (noticeResponse != null) {
                String appKey = noticeResponse.app_key;

                if (appKey != null) {
                    sAppKey = appKey;
                }
            }
        }

        // Must follow the key lookup, because the Request constructor reads sAppKey for its
        // headers.
        return new Request();
    }

    public static void updateWebViewCookies(String url, String cookies)
    {
        new UpdateCookieTask(url, cookies)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class UpdateCookieTask extends AsyncTask<Void, Void, Void>
    {
        private String mUrl;
        private String mCookieString;

        public UpdateCookieTask(String url, String cookies)
        {
            mUrl = url;
            mCookieString = cookies;
        }

        /**
         * Map the host of a web url to its cookie domain.
         *
         * @param url Web url.
         * @return Cookie domain for a known host, otherwise null.
         */
        private String getDomain(String url)
        {
            String[] urlSplit = url.split("\\?");
            String httpUrl = urlSplit[0].isEmpty() ? url : urlSplit[0];
            String domain = URI.create(httpUrl).getHost();

            if (domain != null)
            {
                // Hosts are matched by substring in the listed order, and the first hit wins.
                if (domain.contains("site-a.example")) {
                    return ".site-a.example";
                }
                if (domain.contains("site-b.example")) {
                    return ".site-b.example";
                }
                else if (domain.contains("site-c.example")) {
                    return ".site-c.example";
                }
                else if (domain.contains("site-d.example"))
                {
                    return ".site-d.example";
                }
                else if (domain.contains("app.site-d.example"))
                {
                    return "app.site-d.example";
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!mCookieString.isEmpty())
            {
                String[] cookies;
                HttpCookie cookie;

                // The catch is outside the loop, so one pair that HttpCookie rejects ends
                // processing of the remaining pairs.
                try
                {
                    cookies = mCookieString.split(";");
                    for (String cookieString : cookies)
                    {
                        String name;
                        String value;
                        // "sid=abc; theme=dark" gives sid/abc and theme/dark. Pairs without '='
                        // are skipped, and "a=b=c" keeps only "b" as the value.
                        String[] cookieArray = cookieString.split("=");
                        String domain;

                        if (cookieArray.length >= 2)
                        {
                            domain = getDomain(mUrl);

                            if (domain != null)
                            {
                                name = cookieArray[0].trim();
                                value = cookieArray[1].trim();
                                cookie = new HttpCookie(name, value);

                                cookie.setDomain(domain);
                                cookie.setPath("/");

                                // set cookie to expire in a year
                                cookie.setMaxAge(60 * 60 * 24 * 365);
                            }
                        }
                    }
                }
                catch (IllegalArgumentException ignored) {
                }
            }

            return null;
        }
    }

    public static List<Cookie> getAllCookies(String url)
    {
        return mCookieJar.loadForRequest(HttpUrl.parse(url));
    }

    public static void setupWebViewCookies() {
        setupWebViewCookies(null);
    }

    public static void setupWebViewCookies(String url) {
    }

    public static class Request {

        private boolean mIsEnableCookie = true;
        private okhttp3.Request.Builder mBuilder = new okhttp3.Request.Builder();
        private List<String> mLog = new ArrayList<>();

        /**
         * Every request carries User-Agent and App-Hash, plus App-Key once it is known.
         */
        public Request()
        {
            // Set default user agent.
            String agent = Http.getDefaultAgent();
            mBuilder.addHeader("User-Agent", agent);

            mLog.add("User Agent: " + agent);

            // Set default app hash.
            String hash = Utils.getEncryptedAppHash();
            mBuilder.addHeader("App-Hash", hash);
            // Secrets are masked because the log is printed when App.ENABLE_LOGGER is on.
            mLog.add("App-Hash: <hidden>");

            // Set the app key when one is known.
            if (Http.sAppKey != null)
            {
                mBuilder.addHeader("App-Key", sAppKey);

                mLog.add("App-Key: <hidden>");
            }
        }

        /**
         * Set the URL target of this request.
         *
         * @throws IllegalArgumentException if {@code url} is not a valid HTTP or HTTPS URL. Avoid this
         *                                  exception by calling {@link HttpUrl#parse}; it returns null for invalid URLs.
         */
        public Request url(String url)
        {
            mBuilder.url(url);
            // Inserted at index 0 so the URL heads the log even when url() is called after post().
            mLog.add(0, "URL: " + url);

            return this;
        }

        /**
         * Send the request synchronously and wrap the response body in a {@link Result}.
         */
        public Result send()
        {
            Result result;
            String body = null;

            // sClient is null if this Request was constructed directly before any Http.request()
            // call. That case reports OFFLINE.
            if (Utils.isOnline() && sClient != null)
            {
                try {
                    try (Response response = sClient.newCall(mBuilder.build()).execute()) {
                        mLog.add("Code: " + response.code() + " " + response.message());

                        // Non-2xx responses leave body null and yield NETWORK.
                        if (response.isSuccessful()) {
                            body = response.body().string();
                        }
                    }
                } catch (IOException ex) {
                    mLog.add("Error: " + ex.getMessage());
                }

                if (body != null)
                {
                    mLog.add("Response: " + body);

                    // With no error, the body String becomes getResult() rather than an error
                    // message.
                    result = new Result(null, body);
                }
                else
                {
                    result = new Result(Error.NETWORK);
                }
            }
            else
            {
                result = new Result(Error.OFFLINE);
            }

            if (App.ENABLE_LOGGER)
            {
                for (String log : mLog)
                {
                    // The hex hash tags every line from the same request, so interleaved logs can
                    // be told apart.
                    Logger.d("HTTP[" + Integer.toHexString(hashCode()) + "] " + log);
                }
            }

            return result;
        }

        /**
         * Call the request for customization.
         */
        public Call call()
        {
            // Relies on sClient, so Http.request() must have run first.
            return Http.sClient.newCall(mBuilder.build());
        }

        /**
         * Add the parameters as an HTTP form body. Null values are sent
         * as empty strings.
         */
        public Request post(Map<String, String> params)
        {
            // With null params no body is set, and the builder's method stays GET.
            if (params != null)
            {
                FormBody.Builder builder = new FormBody.Builder();

                for (Map.Entry<String, String> data : params.entrySet())
                {
                    String value = data.getValue();

                    if (value == null)
                    {
                        Log.e(Utils.getAppId(), "Http post(), value is null, key=" + data.getKey());
                        value = "";
                    }

                    builder.add(data.getKey(), value);
                }

                // Logs all parameter values, unmasked.
                mLog.add("PARAM: " + params.keySet().toString());

                mBuilder.post(builder.build());
            }

            return this;
        }

        /**
         * Set tag to current request.
         */
        public Request tag(String tag)
        {
            mBuilder.tag(tag);

            return this;
        }

        /**
         * Clear the cookie flag and remove the Cookie header from the request.
         */
        public Request disableCookie()
        {
            mIsEnableCookie = false;
            mBuilder.removeHeader("Cookie");

            return this;
        }

        /**
         * Clear the cookie flag.
         */
        public Request disableUpdateCookie()
        {
            mIsEnableCookie = false;

            return this;
        }

        /**
         * Set the cookie flag. That is by default.
         */
        public Request enableCookie()
        {
            mIsEnableCookie = true;

            return this;
        }
    }
}
