// Stand-in for Play services' bundled protobuf (nano): wire format helpers.
package com.google.android.gms.internal.ads;

public final class sa {

    public static final int[] a = new int[0];

    /**
     * getRepeatedFieldArrayLength: how many fields with this tag follow one another from the current
     * one (which has been read up to its tag); the position is left unchanged.
     */
    public static int a(ka in, int tag) throws zzbbu {
        int count = 1;
        int start = in.a();
        in.skipField(tag);
        while (in.f() == tag) {
            in.skipField(tag);
            count++;
        }
        in.u(start);
        return count;
    }
}
