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
import com.synevik.library.dn1;
import com.synevik.library.ny;
import com.synevik.library.os;
import com.orm.SugarRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Http {
    private static PersistentCookieJar cookieJar;
    private static OkHttpClient client;
    private static String appKey;
    public static String userAgent;

    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
    }

    public static String getCookies() {

        List<CookiesTable> cookies = SugarRecord.listAll(CookiesTable.class);
        StringBuilder cookiesToBeSaved = new StringBuilder();
        boolean first = true;
        for (CookiesTable dbCookie : cookies) {
            HttpCookie httpCookie;
            httpCookie = App.getGson().fromJson(dbCookie.getValue(), HttpCookie.class);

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

    public static String getCookie2(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static String getUserAgent() {
        if (userAgent == null || userAgent.isEmpty()) {
            userAgent = WebSettings.getDefaultUserAgent(App.getInstance());
        }

        return userAgent;

    }

    public static class Request {
        private String url;
        private okhttp3.Request.Builder builder;
        private boolean saveCookies;
        private List<String> log;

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

        private void storeCookies(Response response) {
            List<String> cookies = response.headers("Set-Cookie");
            StringBuilder cookiesToBeSaved = new StringBuilder();
            boolean first = true;
            for (String cookie : cookies) {
                try {
                    List<HttpCookie> httpCookies = HttpCookie.parse(cookie);
                    for (HttpCookie httpCookie : httpCookies) {
                        String name = httpCookie.getName();
                        String value = httpCookie.getValue();
                        CookiesTable dbCookie = dn1.b(CookiesTable.class).f(ny.g("name").a(name)).first();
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

            log.add("Update-Cookie: " + cookiesToBeSaved.toString());
        }

        public Request noCookies() {
            saveCookies = false;
            builder.removeHeader("Cookie");
            return this;
        }

        public Result execute2() {
            Result result = null;
            String string = null;
            if (Utils.isOnline() && client != null) {
                try {
                    os call = client.newCall(builder.build());
                    Response response = call.execute();
                    log.add("Code: " + response.code() + " " + response.message());
                    Logger.debug("Location:" + response.request().url());

                    if (response.isSuccessful()) {
                        string = response.request().url().toString();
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

            for (String aLog : log) {
                Logger.log("HTTP[" + Integer.toHexString(hashCode()) + "] " + aLog);
            }
            return result;
        }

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

                log.add("PARAM: " + vars.toString());
                builder.post(formBuilder.build());
            }

            return this;
        }

        public Result get() {
            Result result = null;
            String string = null;
            if (Utils.isOnline() && client != null) {
                try {
                    os call = client.newCall(builder.build());
                    Response response = call.execute();
                    log.add("Code: " + response.code() + " " + response.message());

                    if (response.isSuccessful() && saveCookies) {
                        storeCookies(response);
                    }

                    string = readStream(response.body().byteStream()).toString("UTF-8");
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

        public Request setUrl(String url) {
            this.url = url;
            builder.url(url);

            log.add(0, "URL: " + this.url);

            return this;
        }

        public os call() {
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

        public Request removeAppKey() {
            builder.removeHeader("App-Key");
            return this;
        }

        public Request tag(String tag) {
            builder.tag(tag);
            return this;
        }
    }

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

    public static void deleteCookies() {
        SugarRecord.deleteAll(CookiesTable.class);
    }
}
