package com.facebook.ads.internal.j;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class b {
    /**
     * Shared buffer; every access locks on the list itself.
     */
    private static final List<a_2> a = new ArrayList<>();

    // Takes all buffered entries out of the buffer and returns them as one serialized array.
    public static String a() {
        List<a_2> snapshot;
        synchronized (a) {
            if (a.isEmpty()) {
                return "";
            }
            // Copy and clear under the lock, so later entries go into the next batch and
            // serializing runs unlocked.
            snapshot = new ArrayList<>(a);
            a.clear();
        }

        JSONArray events = new JSONArray();
        for (a_2 entry : snapshot) {
            events.put(entry.a());
        }
        return events.toString();
    }

    public static void a(a_2 jsonEntry) {
        synchronized (a) {
            a.add(jsonEntry);
        }
    }

}
