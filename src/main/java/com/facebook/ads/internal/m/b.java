/*
 * Sends event batches from a source to a server and retries on a single worker thread. Calls to
 * a() or b() post k on the main looper after a delay. k submits j, which counts an attempt, sleeps
 * for the current backoff and then runs d(). d() uploads the source's payload and either resets
 * the state or calls c() to schedule the next try.
 */
package com.facebook.ads.internal.m;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.facebook.ads.internal.p.a.n;
import com.facebook.ads.internal.p.a.p;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class b {
    private static final String a = "b";
    private int m;
    private long n;
    private final ConnectivityManager e;
    private final Context c;
    private final a_2 b_3;
    private final ThreadPoolExecutor d_3;
    private final com.facebook.ads.internal.p.a.a_2 f;
    private volatile boolean l;
    private final long i;
    private final Handler g = new Handler(Looper.getMainLooper());
    private final Runnable j = new Runnable() {
        @Override
        public void run() {
            // Each run counts as an attempt; d() takes the count back when the device is offline.
            b.this.m = b.this.m + 1;
            if (b.this.n > 0) {
                try {
                    Thread.sleep(b.this.n);
                } catch (InterruptedException e) {
                }
            }
            b.this.d();
        }
    };
    private final Runnable k = new Runnable() {
        @Override
        public void run() {
            b.this.l = false;
            // The upload is submitted only when none is already waiting in the executor.
            if (b.this.d_3.getQueue().isEmpty()) {
                b.this.d_3.execute(b.this.j);
            }
        }
    };
    private final long h;

    interface a_2 {
        JSONObject a();

        boolean a(JSONArray eventsArray);

        boolean c();

        void b();

        void b(JSONArray eventsArray);
    }

    b(Context context, a_2 eventSource) {
        this.b_3 = eventSource;
        this.c = context;
        // One thread with an unbounded queue, so uploads run one at a time in the order submitted.
        this.d_3 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.e = (ConnectivityManager) context.getSystemService("connectivity");
        this.f = com.facebook.ads.internal.q.c.d.b(context);
        this.h = com.facebook.ads.internal.l.a_2.l(context);
        this.i = com.facebook.ads.internal.l.a_2.m(context);
    }

    private void a(long j) {
        this.g.postDelayed(this.k, j);
    }

    // Doubles the backoff after each failed attempt; after five attempts falls back to the long delay.
    private void c() {
        if (this.m >= 5) {
            e();
            b();
            return;
        }
        // The backoff runs 2000, 4000, 8000 and 16000 ms for attempts one to four. j sleeps for it
        // on top of the posted delay h.
        this.n = this.m == 1 ? 2000L : this.n * 2;
        a();
    }

    @WorkerThread
    private void d() {
        try {
            NetworkInfo networkInfo = this.e.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                // Going offline is not a failed attempt, so the counter is undone and the next try
                // waits for the longer delay i.
                this.m = this.m - 1;
                a(this.i);
                return;
            }
            JSONObject jsonBody = this.b_3.a();
            // A null payload means there is nothing to send, so the retry state is reset.
            if (jsonBody == null) {
                e();
                return;
            }
            JSONArray eventsArray = null;
            JSONObject attemptInfo = new JSONObject();
            attemptInfo.put("attempt", String.valueOf(this.m));
            jsonBody.put("data", attemptInfo);
            p requestParams = new p();
            requestParams.a("payload", jsonBody.toString());
            n response = this.f.b(com.facebook.ads.internal.o.d.a(this.c), requestParams);
            String body = response != null ? response.e() : null;
            // On an empty or missing reply, any events in the payload go back to the source
            // through b(JSONArray).
            if (TextUtils.isEmpty(body)) {
                if (jsonBody.has("events")) {
                    a_2 eventSource = this.b_3;
                    eventsArray = jsonBody.getJSONArray("events");
                    eventSource.b(eventsArray);
                }
            } else if (response.a() == 200) {
                // The source reads the reply. Only when it accepts the reply and c() is false does
                // the cycle stop; otherwise it retries.
                if (this.b_3.a(new JSONArray(body)) && !this.b_3.c()) {
                    e();
                    return;
                }
            } else if (jsonBody.has("events")) {
                a_2 eventSource = this.b_3;
                eventsArray = jsonBody.getJSONArray("events");
                eventSource.b(eventsArray);
            }
            c();
        } catch (Exception e) {
            c();
        }
    }

    private void e() {
        this.m = 0;
        this.n = 0L;
        // The source is told the cycle ended only if no other upload is waiting.
        if (this.d_3.getQueue().size() == 0) {
            this.b_3.b();
        }
    }

    /**
     * Any pending post is always replaced by one after delay h.
     */
    void a() {
        this.l = true;
        this.g.removeCallbacks(this.k);
        a(this.h);
    }

    void b() {
        // This does nothing while a post is pending, so repeated calls don't push the upload back.
        if (this.l) {
            return;
        }
        this.l = true;
        this.g.removeCallbacks(this.k);
        a(this.i);
    }
}
