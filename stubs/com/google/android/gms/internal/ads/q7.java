// Stand-in for Play services' bundled protobuf: the registry of message extensions; the code only
// uses the empty one.
package com.google.android.gms.internal.ads;

public final class q7 {

    private static final q7 EMPTY = new q7();

    private q7() {
    }

    /** The empty registry. */
    public static q7 c() {
        return EMPTY;
    }
}
