// Stand-in for Play services' bundled Tink: a keyset handle, holding the primitive of each of its keys.
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.List;

public final class k3 {

    final List<Object> primitives;

    public k3(List<Object> primitives) {
        this.primitives = Collections.unmodifiableList(primitives);
    }
}
