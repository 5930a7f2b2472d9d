// Stand-in for the Facebook Audience Network SDK: the form parameters of a request.
package com.facebook.ads.internal.p.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class p {

    final Map<String, String> values = new LinkedHashMap<>();

    public p a(String key, String value) {
        values.put(key, value);
        return this;
    }
}
