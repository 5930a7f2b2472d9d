// Stand-in for Play services' bundled protobuf (nano): a message that keeps the fields it does not
// know, byte for byte, and writes them back.
package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ma<M extends ma<M>> extends qa {

    /** The unknown fields as read (tag and value), or null. */
    protected List<byte[]> b;

    /** storeUnknownField: false when the tag ends the message or group. */
    protected final boolean i(ka in, int tag) throws IOException {
        int start = in.a() - la.j(tag);
        if (!in.skipField(tag)) {
            return false;
        }
        if (b == null) {
            b = new ArrayList<>();
        }
        b.add(in.bytes(start, in.a()));
        return true;
    }

    @Override
    public void d(la out) throws IOException {
        if (b != null) {
            for (byte[] field : b) {
                out.writeRaw(field);
            }
        }
    }

    @Override
    protected int h() {
        int size = 0;
        if (b != null) {
            for (byte[] field : b) {
                size += field.length;
            }
        }
        return size;
    }
}
