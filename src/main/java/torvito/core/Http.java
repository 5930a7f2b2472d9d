/*
 * Runs blocking HTTP calls through one OkHttp client that is created on first use and shared by
 * every request. It also keeps the cookies from responses in a SugarRecord table, one row per
 * cookie name. createRequest sets up the client and the app key, then hands out a Request whose
 * methods chain: url first, then get or post and params, then execute. execute applies the params,
 * runs the call, stores cookies and wraps the body in a Result. Each Request collects its log
 * lines as it goes and writes them all out at the end of execute or execute2.
 */
package torvito.core;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.common.SyncCookieHandler;
import torvito.database.CookiesTable;
import torvito.util.Utils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Http {
    private static PersistentCookieJar cookieJar;
    /**
     * Built once by createRequest and used by every Request; while it is null, execute and
     * execute2 return OFFLINE and call() cannot run.
     */
    private static OkHttpClient client;
    /**
     * Copied from the cached notice in createRequest and sent as App-Key by each new Request; only
     * a non-null key replaces it, so an earlier key stays when a later notice has none.
     */
    private static String appKey;
    /**
     * Public: getUserAgent fills it only when it is null or empty, so a value set here from
     * outside is used as it is.
     */
    public static String userAgent;

    public static void clearCookies() {
        // Clears the WebView cookie store asynchronously and ignores the result, so reset can
        // return before the removal is done.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
    }

    /**
     * Joins every stored cookie into a Cookie-header style string in table order; for example,
     * rows for sid=abc and lang=en give "sid=abc; lang=en", and an empty table gives "". Each
     * row's value is the JSON of an HttpCookie written by storeCookies.
     */
    public static String getCookies() {

        List<CookiesTable> cookies = SugarRecord.listAll(CookiesTable.class);
        StringBuilder cookiesToBeSaved = new StringBuilder();
        boolean first = true;
        for (CookiesTable dbCookie : cookies) {
            HttpCookie httpCookie;
            httpCookie = App.getGson().fromJson(dbCookie.getValue(), HttpCookie.class);

            // The flag puts "; " between entries but not before the first one.
            if (!first)
                cookiesToBeSaved.append("; ");
            else
                first = false;

            String name = httpCookie.getName();
            String value = httpCookie.getValue();
            cookiesToBeSaved.append(name).append("=").append(value);
        }

        return cookiesToBeSaved.toString();
    }

    /**
     * Logs out of the network layer: drops the WebView cookies (the client's cookie jar) and the
     * stored ones.
     */
    public static void reset() {
        clearCookies();
        deleteCookies();
    }

    /**
     * Reads from the WebView cookie store, not from the table that getCookies uses.
     */
    public static String getCookie2(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static String getUserAgent() {
        if (userAgent == null || userAgent.isEmpty()) {
            userAgent = WebSettings.getDefaultUserAgent(App.getInstance());
        }

        return userAgent;

    }

    /**
     * Holds one request's OkHttp builder, its parameters and its log lines; the setter-style
     * methods return this so calls can be chained.
     */
    public static class Request {
        private String url;
        private okhttp3.Request.Builder builder;
        /**
         * When true, execute saves the Set-Cookie values of successful responses into the cookie
         * table.
         */
        private boolean saveCookies;
        /**
         * With "GET", params go into the query string; with null or "POST", they go into a form
         * body.
         */
        private String method;
        private Map<String, String> params;
        /**
         * Once url() has run, index 0 holds the URL line, and addQuery rewrites that entry.
         */
        private List<String> log;

        /**
         * Every request starts with cookie saving on and with the User-Agent, App-Hash and App-Key
         * headers, each added only when its value is non-null. App-Hash is computed here, when the
         * request is built, not when it is executed.
         */
        public Request() {
            log = new ArrayList<>();
            saveCookies = true;
            builder = new okhttp3.Request.Builder();

            String ua = Http.getUserAgent();
            if (ua != null) {
                builder.addHeader("User-Agent", ua);
                log.add("User Agent: " + ua);
            }

            String hash = Utils.encryptedTimestamp();
            if (hash != null) {
                builder.addHeader("App-Hash", hash);
                log.add("App-Hash: " + hash);
            }

            if (appKey != null) {
                builder.addHeader("App-Key", appKey);
                // The key itself is kept out of the log
                log.add("App-Key: ***");
            }

        }

        /**
         * Reads the stream to its end into memory in 1 KB chunks; closing the stream is left to
         * the caller.
         */
        private static ByteArrayOutputStream readStream(InputStream ins)
                throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int len;
            while ((len = ins.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos;
        }

        /**
         * Saves each cookie from the Set-Cookie headers into the table, keyed by name only. A row
         * with the same name is overwritten, so the table keeps one row per name whatever the
         * domain or path.
         */
        private void storeCookies(Response response) {
            List<String> cookies = response.headers("Set-Cookie");
            StringBuilder cookiesToBeSaved = new StringBuilder();
            boolean first = true;
            for (String cookie : cookies) {
                try {
                    // HttpCookie.parse throws IllegalArgumentException on a header it cannot read;
                    // the catch below then skips that whole header and goes on with the next.
                    List<HttpCookie> httpCookies = HttpCookie.parse(cookie);
                    for (HttpCookie httpCookie : httpCookies) {
                        String name = httpCookie.getName();
                        String value = httpCookie.getValue();
                        CookiesTable dbCookie = Select.from(CookiesTable.class).where(Condition.prop("name").eq(name)).first();
                        // Example: "sid=0" without Max-Age parses with maxAge -1 and deletes any
                        // stored sid, while "sid=0; Max-Age=60" is stored like any other value.
                        if (value != null && value.equals("0") && httpCookie.getMaxAge() == -1) {
                            // If the cookie value is zero and it's not permanent,
                            // remove the stored cookie
                            if (dbCookie != null) {
                                dbCookie.delete();
                            }

                            continue;
                        }

                        if (dbCookie == null) {
                            dbCookie = new CookiesTable();
                            dbCookie.setName(name);
                        }

                        // The whole HttpCookie is stored as JSON so that getCookies can rebuild it
                        // with the same Gson instance.
                        dbCookie.setValue(App.getGson().toJson(httpCookie, HttpCookie.class));
                        dbCookie.save();

                        if (!first)
                            cookiesToBeSaved.append("; ");
                        else
                            first = false;

                        // Only cookie names are logged, values stay out of the log
                        cookiesToBeSaved.append(name).append("=***");
                    }

                } catch (IllegalArgumentException e) {

                }
            }

            // Logged even when no cookie was saved, in which case the list after the colon is
            // empty.
            log.add("Update-Cookie: " + cookiesToBeSaved.toString());
        }

        /**
         * Removes only a Cookie header set on this builder, and turns off cookie saving for this
         * request.
         */
        public Request noCookies() {
            saveCookies = false;
            builder.removeHeader("Cookie");
            return this;
        }

        /**
         * Runs the builder as it stands: it ignores params and method, saves no cookies and never
         * reads the body. On success the Result holds the URL of the response's final request,
         * which can differ from the one given to url() once OkHttp has followed redirects.
         */
        public Result execute2() {
            Result result = null;
            String string = null;
            if (Utils.isNetworkConnected() && client != null) {
                try {
                    Call call = client.newCall(builder.build());
                    Response response = call.execute();
                    log.add("Code: " + response.code() + " " + response.message());
                    Logger.debug("Location:" + response.request().url());

                    if (response.isSuccessful()) {
                        string = response.request().url().toString();
                    }
                    response.body().close();
                } catch (IOException e) {
                    log.add("Error: " + e.getMessage());
                }

                if (string != null) {
                    log.add("Response: " + string);
                    result = new Result(null, string);
                } else {
                    result = new Result(Error.NETWORK);
                }
            } else {
                result = new Result(Error.OFFLINE);
            }

            for (String aLog : log) {
                Logger.log("HTTP[" + Integer.toHexString(hashCode()) + "] " + aLog);
            }
            return result;
        }

        /**
         * Sets a form body, which makes the builder send a POST; a null value is logged as an
         * error and sent as "", and a null map leaves the builder unchanged. Only the key names go
         * into the request log.
         */
        public Request post2(Map<String, String> vars) {

            if (vars != null) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : vars.entrySet()) {
                    String value = entry.getValue();
                    if (value == null) {
                        Log.e(Utils.getPackageName(), "Http post(), value is null, key=" + entry.getKey());

                        value = "";
                    }
                    formBuilder.add(entry.getKey(), value);
                }

                log.add("PARAM: " + vars.keySet().toString());
                builder.post(formBuilder.build());
            }

            return this;
        }

        /**
         * Params go in the query string after get(), else in a form body (POST).
         */
        public Result execute() {
            // Params are applied here rather than in params(), so get(), post() and params() can
            // come in any order; url() must come before execute because addQuery reads it. A null
            // method falls through to the POST branch.
            if (params != null) {
                if ("GET".equals(method)) {
                    addQuery(params);
                } else {
                    post2(params);
                }
            }
            Result result = null;
            String string = null;
            if (Utils.isNetworkConnected() && client != null) {
                try {
                    Call call = client.newCall(builder.build());
                    Response response = call.execute();
                    try {
                        log.add("Code: " + response.code() + " " + response.message());

                        // Cookies are stored before the body is read, and only for 2xx responses
                        // while cookie saving is on.
                        if (response.isSuccessful() && saveCookies) {
                            storeCookies(response);
                        }

                        // The body is decoded as UTF-8 whatever charset the response declares. Any
                        // response whose body is read, a 404 included, gives a Result with no
                        // error; only an IOException, here or in the call, gives NETWORK.
                        string = readStream(response.body().byteStream()).toString("UTF-8");
                    } finally {
                        response.body().close();
                    }
                } catch (IOException e) {
                    log.add("Error: " + e.getMessage());
                }

                if (string != null) {
                    log.add("Response: " + string);
                    result = new Result(null, string);
                } else {
                    result = new Result(Error.NETWORK);
                }
            } else {
                result = new Result(Error.OFFLINE);
            }

            // The hex hash code tags each line so the lines of one request can be grouped in the
            // log.
            for (String aLog : log) {
                Logger.log("HTTP[" + Integer.toHexString(hashCode()) + "] " + aLog);
            }
            return result;
        }

        public Request url(String url) {
            this.url = url;
            builder.url(url);

            // Placed at index 0 so the flushed log starts with the address.
            log.add(0, "URL: " + this.url);

            return this;
        }

        private void addQuery(Map<String, String> vars) {
            StringBuilder query = new StringBuilder(url);
            char last = url.charAt(url.length() - 1);
            // A URL that already ends in ? or & needs no separator before the first pair.
            boolean first = last == '?' || last == '&';
            if (!first && url.indexOf('?') < 0) {
                query.append('?');
                first = true;
            }
            for (Map.Entry<String, String> entry : vars.entrySet()) {
                if (!first) {
                    query.append('&');
                }
                first = false;
                String value = entry.getValue() == null ? "" : entry.getValue();
                try {
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            log.add("PARAM: " + vars.keySet().toString());
            url = query.toString();
            builder.url(url);
            log.set(0, "URL: " + url);
        }

        public Request get() {
            method = "GET";
            return this;
        }

        public Request post() {
            method = "POST";
            return this;
        }

        public Request params(Map<String, String> vars) {
            params = vars;
            return this;
        }

        /**
         * Same as enableCookieSave.
         */
        public Request keepSession() {
            return enableCookieSave();
        }

        /**
         * The shared client follows redirects already (OkHttp's default).
         */
        public Request followRedirects() {
            return this;
        }

        public Request skipCache() {
            // FORCE_NETWORK makes OkHttp skip any response cache for this request.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            return this;
        }

        /**
         * Returns an unexecuted Call for the caller to run; params, logging and cookie storage are
         * not applied. createRequest must have built the client first.
         */
        public Call call() {
            return client.newCall(builder.build());
        }

        public Request disableCookieSave() {
            saveCookies = false;
            return this;
        }

        public Request enableCookieSave() {
            saveCookies = true;
            return this;
        }

        /**
         * Removes the App-Key header that the constructor added.
         */
        public Request removeAppKey() {
            builder.removeHeader("App-Key");
            return this;
        }

        public Request tag(String tag) {
            builder.tag(tag);
            return this;
        }
    }

    /**
     * Builds the shared client on the first call, with 20-second connect, read and write timeouts.
     * It refreshes appKey from the cached notice before creating each Request, because the Request
     * constructor reads appKey.
     */
    public static Request createRequest() {
        if (client == null) {
            Http.cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .cookieJar(new SyncCookieHandler())
                    .build();
        }

        NoticeResponse cachedNotice = NoticeBackend.getCachedNotice();
        if (cachedNotice != null && cachedNotice.app_key != null) {
            appKey = cachedNotice.app_key;
        }

        return new Request();
    }

    /**
     * Empties the cookie table that getCookies reads and storeCookies fills.
     */
    public static void deleteCookies() {
        SugarRecord.deleteAll(CookiesTable.class);
    }
}
