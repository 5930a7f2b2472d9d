// Stand-in for the Facebook Audience Network SDK: an event waiting in the event buffer, as the JSON
// object that is sent for it.
package com.facebook.ads.internal.j;

import org.json.JSONObject;

public interface a_2 {
    JSONObject a();
}
