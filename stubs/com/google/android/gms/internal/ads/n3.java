// Stand-in for Play services' bundled Tink: the registry that turns a keyset into its primitives.
package com.google.android.gms.internal.ads;

import java.security.GeneralSecurityException;

public final class n3 {

    /** getPrimitives: a keyset with no keys has none and is refused. */
    public static m3 a(k3 handle, Object keyManager) throws GeneralSecurityException {
        if (handle.primitives.isEmpty()) {
            throw new GeneralSecurityException("empty keyset");
        }
        return new m3(handle.primitives);
    }
}
