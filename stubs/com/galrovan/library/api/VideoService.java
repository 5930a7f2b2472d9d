// Stand-in for the galrovan video-preview library's VideoService (served by no registry): the builder the chat SDK's
// NetworkModule configures (context, OkHttp client, cache and log flags), which keeps what it is given.
package com.galrovan.library.api;

import android.content.Context;

import okhttp3.OkHttpClient;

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
