// Stand-in for Play services' bundled protobuf: an immutable run of bytes (a message's serialized form).
package com.google.android.gms.internal.ads;

import java.util.Arrays;

public final class z6 {

    /** The empty run. */
    public static final z6 a = new z6(new byte[0]);

    private final byte[] bytes;

    public z6(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof z6 && Arrays.equals(bytes, ((z6) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
