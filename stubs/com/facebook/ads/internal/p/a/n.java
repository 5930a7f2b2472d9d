// Stand-in for the Facebook Audience Network SDK: the answer to a request (status code and body).
package com.facebook.ads.internal.p.a;

public class n {

    private final int status;
    private final String body;

    n(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** The status code. */
    public int a() {
        return status;
    }

    /** The body. */
    public String e() {
        return body;
    }
}
