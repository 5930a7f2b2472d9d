// Stand-in for Play services' bundled protobuf (nano): a message that reads and writes itself.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public abstract class qa {

    /** The serialized size last computed, or -1. */
    protected volatile int a = -1;

    /** mergeFrom */
    public abstract qa a(ka in) throws IOException;

    /** writeTo */
    public void d(la out) throws IOException {
    }

    /** computeSerializedSize */
    protected int h() {
        return 0;
    }
}
