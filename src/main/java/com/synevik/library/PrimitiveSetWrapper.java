package com.synevik.library;

/**
 * A {@link CryptoPrimitive} over the primitive set {@link PrimitiveSetFactory} made from a key handle.
 */
final class PrimitiveSetWrapper implements CryptoPrimitive {
    final com.google.android.gms.internal.ads.m3 primitives;

    PrimitiveSetWrapper(com.google.android.gms.internal.ads.m3 primitives) {
        this.primitives = primitives;
    }
}
