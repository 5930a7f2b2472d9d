// Stand-in for the Facebook Audience Network SDK: where its HTTP client comes from (one per process).
package com.facebook.ads.internal.q.c;

import android.content.Context;

import com.facebook.ads.internal.p.a.a_2;

public class d {

    private static a_2 client;

    public static synchronized a_2 b(Context context) {
        if (client == null) {
            client = new a_2();
        }
        return client;
    }
}
