// Stand-in for Play services measurement's internal feature-flag types (not served under this name):
// the flags of one feature, as CachedSupplier reads them.
package com.synevik.library;

public interface FeatureFlags {
    /** Whether the flags are read (CachedSupplier.ensureInitialized). */
    boolean zza();

    /** Whether the feature is enabled. */
    boolean zzb();
}
