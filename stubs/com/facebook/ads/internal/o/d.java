// Stand-in for the Facebook Audience Network SDK: the address events are sent to (the stand-in's
// client does not connect to it).
package com.facebook.ads.internal.o;

import android.content.Context;

public class d {

    public static String a(Context context) {
        return "https://an.facebook.example/logging";
    }
}
