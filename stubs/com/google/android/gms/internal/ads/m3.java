// Stand-in for Play services' bundled Tink: the set of primitives of a keyset.
package com.google.android.gms.internal.ads;

import java.util.List;

public final class m3 {

    private final List<Object> primitives;

    m3(List<Object> primitives) {
        this.primitives = primitives;
    }

    public List<Object> getPrimitives() {
        return primitives;
    }
}
