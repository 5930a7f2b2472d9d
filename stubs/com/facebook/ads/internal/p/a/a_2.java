// Stand-in for the Facebook Audience Network SDK: its HTTP client, with no ad server behind it. A
// POST is accepted (status 200) with no per-event errors (an empty JSON array).
package com.facebook.ads.internal.p.a;

public class a_2 {

    /** POSTs the parameters to the url. */
    public n b(String url, p params) {
        return new n(200, "[]");
    }
}
