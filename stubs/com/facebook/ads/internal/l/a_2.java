// Stand-in for the Facebook Audience Network SDK: its settings, the delays (ms) before events are sent.
package com.facebook.ads.internal.l;

import android.content.Context;

public class a_2 {

    /** Delay before a batch of events is sent. */
    public static long l(Context context) {
        return 1000L;
    }

    /** Delay before sending again when offline or after repeated failures. */
    public static long m(Context context) {
        return 60000L;
    }
}
