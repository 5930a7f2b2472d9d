/*
 * Passes a handle through n3.a to get a set of primitives, and returns that set wrapped as a
 * CryptoPrimitive.
 */
package com.synevik.library;

import java.security.GeneralSecurityException;
import java.util.logging.Logger;

public final class PrimitiveSetFactory {
    private static final Logger logger = Logger.getLogger(PrimitiveSetFactory.class.getName());

    public static CryptoPrimitive create(com.google.android.gms.internal.ads.k3 handle) throws GeneralSecurityException {
        // Nothing is caught here, so a GeneralSecurityException reaches the caller before any
        // wrapper is built.
        com.google.android.gms.internal.ads.m3 primitives = com.google.android.gms.internal.ads.n3.a(handle, null);
        return new PrimitiveSetWrapper(primitives);
    }
}
