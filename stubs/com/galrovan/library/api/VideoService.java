// Stand-in for the galrovan video-preview library's VideoService (served by no registry): the builder the chat SDK's
// NetworkModule configures (context, OkHttp client, cache and log flags), which keeps what it is given, and the
// preview loader the chat calls: it reads a page's Open Graph tags (title, image, site name, description).
package com.galrovan.library.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synevik.library.VideoPreviewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoService {

    private final Context context;
    private final OkHttpClient httpClient;
    private final boolean cacheEnabled;
    private final boolean logEnabled;

    private VideoService(Builder builder) {
        this.context = builder.context;
        this.httpClient = builder.httpClient != null ? builder.httpClient : new OkHttpClient();
        this.cacheEnabled = builder.cacheEnabled;
        this.logEnabled = builder.logEnabled;
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /** Loads the page at url on a worker thread and hands its preview (or the error model) to callback on the main thread. */
    public void loadVideoPreview(String url, Function1<VideoPreviewModel, Unit> callback) {
        new Thread(() -> {
            VideoPreviewModel model;
            try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                String html = response.body() != null ? response.body().string() : "";
                String title = meta(html, "og:title");
                model = title == null ? VideoPreviewModel.Companion.errorModel(url)
                        : new VideoPreviewModel(url, title, orEmpty(meta(html, "og:image")),
                        meta(html, "og:site_name"), meta(html, "og:description"));
            } catch (Exception e) {
                model = VideoPreviewModel.Companion.errorModel(url);
            }
            VideoPreviewModel result = model;
            new Handler(Looper.getMainLooper()).post(() -> callback.invoke(result));
        }).start();
    }

    private static String meta(String html, String property) {
        Matcher m = Pattern.compile("<meta[^>]+property=[\"']" + Pattern.quote(property)
                + "[\"'][^>]+content=[\"']([^\"']*)", Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static class Builder {
        private Context context;
        private OkHttpClient httpClient;
        private boolean cacheEnabled;
        private boolean logEnabled;

        public Builder with(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder httpClient(OkHttpClient client) {
            this.httpClient = client;
            return this;
        }

        public Builder enableCache(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }

        public Builder enableLog(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public VideoService build() {
            return new VideoService(this);
        }
    }
}
